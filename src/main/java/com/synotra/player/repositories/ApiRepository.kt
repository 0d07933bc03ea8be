package com.synotra.player.repositories

import android.content.Context
import com.synotra.player.interfaces.Api
import com.synotra.player.models.ApiModel
import com.synotra.player.models.ApiResultModel
import com.synotra.player.models.SettingsModel
import com.synotra.player.util.Functions
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

/**
 * Repositories make network calls using Api service, fetch the response, and return it as an object.
 */
class ApiRepository {

	/**
	 * Runs on the IO dispatcher; any failure comes back as ApiResultModel.Error instead of being
	 * thrown.
	 */
	suspend fun settings(context: Context): ApiResultModel<ApiModel<SettingsModel>> =
		Functions.apiRequest(Dispatchers.IO, context) { Api.request().settings() }

	/**
	 * The url is passed to playlistFetch unchanged, and the raw body is returned for the caller to
	 * parse.
	 */
	suspend fun playlist(
		context: Context,
		url: String
	): ApiResultModel<ResponseBody> =
		Functions.apiRequest(Dispatchers.IO, context) { Api.request().playlistFetch(url) }

}
