/*
 * Generic Moshi response envelope with no generated adapter; absent fields fall back to status 0,
 * a generic error message and a null result.
 */
package com.synotra.player.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synotra.player.util.Constants

@JsonClass(generateAdapter = false)
data class ApiModel<T>(
    @Json(name = Constants.JK_STATUS) val status: Int = 0,
    @Json(name = Constants.JK_MESSAGE) val message: String = "An error occurred.",
    @Json(name = Constants.JK_RESULT) val result: T? = null
)
