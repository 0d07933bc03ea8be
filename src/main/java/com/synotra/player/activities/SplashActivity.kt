/*
 * A launch screen that renders whatever its SettingsViewModel's LiveData streams emit: a loading
 * bar, an update or redirect panel, a language picker, an interstitial ad, and finally a move to
 * the channel or playlist screen. setup must run after setContentView because every observer
 * touches the layout's synthetic views. The update and redirect paths share tvAction, btnAction
 * and layoutUpdate, so whichever of those two streams emits last decides the panel's text, click
 * action and visibility.
 */
package com.synotra.player.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.InterstitialAd
import com.synotra.player.R
import com.synotra.player.util.Functions
import com.synotra.player.viewmodels.SettingsViewModel
import com.yariksoffice.lingver.Lingver

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {

    private lateinit var settingsViewModel: SettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setup()
    }

    private fun setup() {
        // ViewModelProvider scopes the view model to this activity, so it and its streams survive
        // configuration changes.
        settingsViewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        // Observing with this activity as lifecycle owner means callbacks run only while it is
        // started and are removed on destroy.
        settingsViewModel.showUpdate.observe(this) { showUpdate(it) }
        settingsViewModel.showLoading.observe(this) { showLoading(it) }
        settingsViewModel.showLanguage.observe(this) { showLanguage(it) }
        settingsViewModel.interstitialAd.observe(this) { showInterstitial(it) }
        settingsViewModel.startChannel.observe(this) { startChannel(it) }
        settingsViewModel.startPlaylist.observe(this) { startPlaylist(it) }
        settingsViewModel.redirectURL.observe(this) { redirect(it) }
    }

    private fun showInterstitial(interstitialAd: InterstitialAd) {
        interstitialAd.show()
    }

    private fun showLanguage(show: Boolean) {
        if (show) {
            // A text view resource of 0 makes ArrayAdapter treat the whole row layout as the
            // TextView.
            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_spinner_item, 0, resources.getStringArray(R.array.dialog_languages).toMutableList()
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spLocale.adapter = adapter
            spLocale.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                // The spinner also reports its initial selection, so position 0's locale is
                // applied as soon as the picker appears.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val locale = Functions.resolveLocaleFromPosition(position)
                    // Applies the chosen locale to this activity, so the getString calls below
                    // resolve in the new language.
                    Lingver.getInstance().setLocale(this@SplashActivity, locale)
                    // Refresh the texts in the newly selected language
                    tvLocale.text = getString(R.string.dialog_language_title)
                    btnLocale.text = getString(R.string.dialog_language_button)
                    // The language list is reloaded rather than kept, since its entries may
                    // themselves be translated.
                    adapter.clear()
                    adapter.addAll(resources.getStringArray(R.array.dialog_languages).toMutableList())
                    adapter.notifyDataSetChanged()
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            btnLocale.setOnClickListener { settingsViewModel.updateLanguage() }
        }
        // Set outside the if so that a false emission hides the picker again.
        layoutLanguage.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showLoading(show: Boolean) {
        pbUpdate.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun showUpdate(show: Boolean) {
        if (show) {
            tvAction.text = getString(R.string.action_update_message)
            btnAction.text = getString(R.string.action_update_button)
            btnAction.setOnClickListener { Functions.openPlayStore(this) }
        }
        layoutUpdate.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun redirect(redirectURL: String) {
        // An empty URL means no redirect, and the shared panel is hidden.
        if (redirectURL.isNotEmpty()) {
            tvAction.text = getString(R.string.action_redirect_message)
            btnAction.text = getString(R.string.action_redirect_button)
            btnAction.setOnClickListener {
                val uri = Uri.parse(redirectURL)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
        layoutUpdate.visibility = if (redirectURL.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun startChannel(start: Boolean) {
        if (start) {
            startActivity(Intent(this, ChannelActivity::class.java))
            // finish removes the splash from the back stack, so Back does not return here.
            finish()
        }
    }

    private fun startPlaylist(start: Boolean) {
        if (start) {
            // ChannelActivity is started beneath PlaylistActivity, so leaving the playlist lands
            // on the channel screen.
            startActivity(Intent(this, ChannelActivity::class.java))
            startActivity(Intent(this, PlaylistActivity::class.java))
            finish()
        }
    }
}
