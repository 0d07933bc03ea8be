/*
 * Shared helpers for ads, grid layout, network calls, store links and language choice. Network
 * calls go through apiRequest, which runs the call on the given dispatcher and turns any thrown
 * error into an ApiResultModel.Error carrying a localized message. Callers therefore branch on
 * Success or Error instead of catching exceptions.
 */
package com.synotra.player.util

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.synotra.player.R
import com.synotra.player.models.ApiResultModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale

object Functions {

	val adRequest: AdRequest = AdRequest.Builder().build()

	fun loadBanner(adView: AdView) {
		// The banner stays hidden until an ad has loaded, so a failed load leaves no empty space.
		adView.visibility = View.GONE
		adView.adListener = object : AdListener() {
			override fun onAdLoaded() {
				super.onAdLoaded()
				adView.visibility = View.VISIBLE
			}
		}
		adView.loadAd(adRequest)
	}

	fun calculateColumns(context: Context, columnWidthDp: Float): Int {
		val displayMetrics = context.resources.displayMetrics
		val dpWidth = displayMetrics.widthPixels / displayMetrics.density
		// Rounds to the nearest whole number. For example, 1080 px at density 2.75 is about 392.7
		// dp, and 392.7 / 120 dp is 3.27; adding 0.5 gives 3.77, which truncates to 3. The result
		// is 0 when a column is more than twice the screen width.
		return (dpWidth / columnWidthDp + 0.5).toInt() //Magic +0.5 is only for round behavior
	}

	suspend fun <T> apiRequest(
		dispatcher: CoroutineDispatcher,
		context: Context,
		apiCall: suspend () -> T
	): ApiResultModel<T> {
		return withContext(dispatcher) {
			try {
				ApiResultModel.Success(apiCall.invoke())
			} catch (throwable: Throwable) {
				throwable.printStackTrace()
				handleNetworkErrors(context, throwable)
			}
		}
	}

	private fun handleNetworkErrors(
		context: Context,
		throwable: Throwable
	): ApiResultModel.Error {
		// SocketTimeoutException is itself an IOException, so it must be checked first to get the
		// timeout message. HTTP errors put their status code into the message.
		return when (throwable) {
			is SocketTimeoutException -> ApiResultModel.Error(context.getString(R.string.network_error_timed_out))
			is IOException, is UnknownHostException -> ApiResultModel.Error(context.getString(R.string.network_error_internet))
			is HttpException -> ApiResultModel.Error(context.getString(R.string.network_error_http, throwable.code()))
			else -> ApiResultModel.Error("Unknown error!")
		}
	}

	fun openPlayStore(context: Context) {
		val uri = Uri.parse(Constants.URL_PLAY_STORE_APP)
		val intent = Intent(Intent.ACTION_VIEW, uri)
		try {
			context.startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			context.startActivity(
				Intent(
					Intent.ACTION_VIEW,
					Uri.parse(Constants.URL_PLAY_STORE_BROWSER)
				)
			)
		}
	}

	@SuppressLint("ConstantLocale")
	fun resolveLocaleFromPosition(position: Int) =
		when (position) {
			0 -> Locale("en")
			1 -> Locale("ar")
			2 -> Locale("pt")
			3 -> Locale("tr")
			else -> Locale("en")
		}

}
