/*
 * Shared compile-time values: store links, the API base URL, preference and JSON key names, a log
 * tag, activity request codes and an intent extra key.
 */
package com.synotra.player.util

object Constants {

	/**
	 * Functions.openPlayStore tries this store-app scheme first and falls back to the browser URL
	 * below.
	 */
	const val URL_PLAY_STORE_APP = "market://details?id=com.synotra.player"
	const val URL_PLAY_STORE_BROWSER = "http://play.google.com/store/apps/details?id=com.synotra.player"

	private const val URL_HOME = "http://media-portal.example/"
	/**
	 * The API base is derived from URL_HOME, so it always ends with a slash.
	 */
	const val URL_API = "${URL_HOME}api/"

	const val SP_FCM_TOKEN = "fcmToken"

	const val JK_STATUS = "status"
	const val JK_MESSAGE = "message"

	const val JK_REDIRECT = "redirect"
	const val JK_REDIRECT_URL = "redirect_url"

	const val JK_RESULT = "result"
	const val JK_APP_VERSION = "app_version"

	const val TAG_DEBUG = "CUSTOM DEBUG"

	/**
	 * Request codes sit next to each other, so each must stay distinct when codes are added.
	 */
	const val RC_READ_STORAGE = 4000
	const val RC_OPEN_DOCUMENT = 4001

	const val KEY_CHANNEL_URL = "keyChannelURL"

}
