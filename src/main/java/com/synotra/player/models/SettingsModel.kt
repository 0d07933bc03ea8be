/*
 * Settings payload read by Moshi without a generated adapter; absent keys leave an empty version,
 * redirect off and an empty redirect URL.
 */
package com.synotra.player.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synotra.player.util.Constants

@JsonClass(generateAdapter = false)
data class SettingsModel(
    @Json(name = Constants.JK_APP_VERSION) val appVersion: String = "",
    @Json(name = Constants.JK_REDIRECT) val redirect: Boolean = false,
    @Json(name = Constants.JK_REDIRECT_URL) val redirectURL: String = ""
)
