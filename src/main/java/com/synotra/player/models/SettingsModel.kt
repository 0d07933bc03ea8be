/*
 * Settings payload that the settings endpoint wraps in ApiModel; absent fields default to empty
 * strings and false.
 */
package com.synotra.player.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class SettingsModel(
    @Json(name = "app_version") val appVersion: String = "",
    @Json(name = "redirect") val redirect: Boolean = false,
    @Json(name = "redirect_url") val redirectURL: String = ""
)
