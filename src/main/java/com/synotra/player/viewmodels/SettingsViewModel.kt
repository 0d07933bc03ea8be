/*
 * Drives a startup sequence. On creation it counts the stored playlists and asks the API for
 * settings, which leads to a redirect URL, an update prompt or an interstitial ad load. Whether
 * the ad loads or fails, control goes to showLanguage, which either asks the UI for a language or,
 * once one was chosen, hands over the loaded ad or ends at once. Closing the ad, or having no
 * loaded ad, ends in finishSplash, which picks the next screen from the earlier playlist count.
 * The UI observes the LiveData fields and calls updateLanguage after a choice, which needs
 * loadInterstitial to have run first.
 */
package com.synotra.player.viewmodels

import android.app.Application
import android.preference.PreferenceManager
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.synotra.player.R
import com.synotra.player.databases.PlaylistDatabase
import com.synotra.player.models.ApiResultModel
import com.synotra.player.repositories.ApiRepository
import com.synotra.player.repositories.PlaylistRepository
import com.synotra.player.util.Functions
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context = application.applicationContext
    private val apiRepository = ApiRepository()
    private val playlistRepository = PlaylistRepository(
        PlaylistDatabase.getInstance(application.applicationContext).playlistDao()
    )
    /**
     * Assigned only in loadInterstitial; reading it earlier throws because it is lateinit.
     */
    private lateinit var ad: InterstitialAd
    /**
     * Captured in settings before the API call and read later by finishSplash to choose the next
     * screen.
     */
    private var playlistEmpty: Boolean = false

    val startChannel: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val startPlaylist: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val showUpdate: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val showLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val showLanguage: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val redirectURL: MutableLiveData<String> = MutableLiveData<String>("")
    /**
     * Posted only when an ad has loaded and a language is already chosen; closing that ad then
     * reaches finishSplash through onAdClosed.
     */
    val interstitialAd: MutableLiveData<InterstitialAd> = MutableLiveData<InterstitialAd>()

    init {
        settings()
    }

    private fun loadInterstitial() {
        ad = InterstitialAd(context)
        ad.adUnitId = context.getString(R.string.admob_interstitial_unit_id)
        ad.loadAd(Functions.adRequest)
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                showLanguage()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                showLanguage()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                finishSplash()
            }
        }
    }

    /**
     * viewModelScope cancels this when the view model is cleared, and runs on the main thread, so
     * the LiveData values can be set directly.
     */
    private fun settings(): Job = viewModelScope.launch {
        showLoading.value = true
        playlistEmpty = playlistRepository.count() == 0
        when (val result = apiRepository.settings(context)) {
            is ApiResultModel.Success -> {
                val model = result.value.result
                // A redirect ends the sequence here: no ad, language prompt or next-screen event
                // follows, and showLoading stays true.
                if (model?.redirect == true) {
                    redirectURL.value = model.redirectURL
                } else {
                    // With no model the server version is "", whose part counts as 0, so no update is
                    // offered.
                    val serverVersion = model?.appVersion ?: ""
                    val appVersion = context.packageManager.getPackageInfo(
                        context.packageName, 0
                    ).versionName
                    // Installed version older than the one reported by the server, compared part by
                    // part as numbers, so 1.10 is newer than 1.9; a missing or non-numeric part is 0.
                    val installed = appVersion.split(".").map { it.toIntOrNull() ?: 0 }
                    val server = serverVersion.split(".").map { it.toIntOrNull() ?: 0 }
                    // Example: installed 1.9.2 against server 1.10 gives parts [1,9,2] and
                    // [1,10,0] and comparisons [0,-1,1]. The first non-zero value is -1, so the
                    // update is shown. Equal versions give all zeros and take the ad path.
                    val order = (0 until maxOf(installed.size, server.size)).map {
                        installed.getOrElse(it) { 0 }.compareTo(server.getOrElse(it) { 0 })
                    }
                    if ((order.firstOrNull { it != 0 } ?: 0) < 0) {
                        showLoading.value = false
                        showUpdate.value = true
                    } else {
                        loadInterstitial()
                    }
                }
            }
            is ApiResultModel.Error -> {
                // An API error still goes on to the ad and language steps, only without the
                // version check.
                Toast.makeText(context, result.error, Toast.LENGTH_LONG).show()
                loadInterstitial()
            }
        }
    }

    private fun showLanguage() {
        showLoading.value = false
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // Only updateLanguage writes this flag, so the language prompt comes back on each start
        // until the user confirms once.
        if (sp.getBoolean(SP_LANGUAGE_SELECTED, false)) {
            if (ad.isLoaded) interstitialAd.value = ad else finishSplash()
        } else {
            showLanguage.value = true
        }
    }

    private fun finishSplash() {
        if (playlistEmpty) startPlaylist.value = true else startChannel.value = true
    }

    fun updateLanguage() {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        sp.edit().putBoolean(SP_LANGUAGE_SELECTED, true).apply()
        // Same choice as in showLanguage. If the ad is still loading or failed, the sequence ends
        // without it.
        if (ad.isLoaded) interstitialAd.value = ad else finishSplash()
    }

    companion object {
        const val SP_LANGUAGE_SELECTED = "spLanguageSelected"
    }
}
