/*
 * Generic envelope for API replies; absent fields fall back to status 0, a generic error message
 * and a null result.
 */
package com.synotra.player.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = false)
data class ApiModel<T>(
    @Json(name = "status") val status: Int = 0,
    @Json(name = "message") val message: String = "An error occurred.",
    @Json(name = "result") val result: T? = null
)
