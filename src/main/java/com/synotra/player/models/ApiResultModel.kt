/*
 * Outcome of a call: either a typed value or an error message.
 */
package com.synotra.player.models

sealed class ApiResultModel<out T> {
    data class Success<out T>(val value: T) : ApiResultModel<T>()
    data class Error(val error: String) : ApiResultModel<Nothing>()
}
