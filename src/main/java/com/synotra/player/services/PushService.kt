/*
 * Receives Firebase Cloud Messaging callbacks: a refreshed registration token is stored in the
 * default shared preferences under Constants.SP_FCM_TOKEN, and incoming messages are only logged
 * by collapse key.
 */
package com.synotra.player.services

import android.preference.PreferenceManager
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.synotra.player.util.Constants

class PushService : FirebaseMessagingService() {

	override fun onNewToken(token: String) {
		super.onNewToken(token)
		// Save token in preference.
		val defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this)
		// apply() writes asynchronously, so a read right after this may still run before the token
		// is persisted to disk.
		defaultPreferences.edit()
			.putString(Constants.SP_FCM_TOKEN, token)
			.apply()
	}

	override fun onMessageReceived(remoteMessage: RemoteMessage) {
		super.onMessageReceived(remoteMessage)
		Log.d(Constants.TAG_DEBUG, "Push Received: ${remoteMessage.collapseKey}")
	}

}
