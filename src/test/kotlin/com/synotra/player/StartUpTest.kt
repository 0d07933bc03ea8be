/*
 * Drives the splash screen, launched with the package's launch intent, against the settings file
 * that AppTest serves. Each test sets app_version and redirect through settings before launch. It
 * then waits for the layout the splash shows: the language picker, the update or redirect prompt,
 * or nothing when it forwards straight to the channels. started drains every activity the splash
 * started into a class name, or into the intent's data for view intents.
 */
package com.synotra.player

import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import com.synotra.player.activities.ChannelActivity
import com.synotra.player.activities.PlaylistActivity
import com.synotra.player.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StartUpTest : AppTest() {

    private fun launch(): SplashActivity {
        val context = RuntimeEnvironment.getApplication()
        // !! fails if the manifest declares no launcher activity for this package.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** The screens started, latest first. */
    private fun started(splash: SplashActivity) =
        generateSequence { shadowOf(splash).nextStartedActivity }.map { it.component?.className ?: it.data.toString() }.toList()

    private fun SplashActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun firstRunAsksTheLanguageThenOpensThePlaylistScreenOverTheChannels() {
        val splash = launch()
        waitUntil { splash.findViewById<View>(R.id.layoutLanguage).visibility == View.VISIBLE }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.pbUpdate).visibility)

        // Selecting entry 2 relabels the picker's own texts at once, before the button is pressed.
        splash.findViewById<Spinner>(R.id.spLocale).setSelection(2)
        waitUntil { splash.text(R.id.btnLocale) == "Continuar" }
        assertEquals("Escolha um idioma", splash.text(R.id.tvLocale))
        assertEquals("Português", splash.findViewById<Spinner>(R.id.spLocale).adapter.getItem(2))
        splash.findViewById<Button>(R.id.btnLocale).performClick()

        // The playlist screen was started last, so it is on top.
        assertEquals(listOf(PlaylistActivity::class.java.name, ChannelActivity::class.java.name), started(splash))
        assert(splash.isFinishing)
    }

    @Test
    fun aRedirectShowsItsMessageAndItsButtonOpensTheNewAddress() {
        // With redirect set, the prompt shows the redirect message, and its button opens
        // redirect_url as a view intent's data.
        settings("1.0", redirect = true, redirectURL = "http://127.0.0.1:9/new")
        val splash = launch()
        waitUntil { splash.findViewById<View>(R.id.layoutUpdate).visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.action_redirect_message), splash.text(R.id.tvAction))

        splash.findViewById<Button>(R.id.btnAction).performClick()
        assertEquals(listOf("http://127.0.0.1:9/new"), started(splash))
    }

    @Test
    fun aNewerVersionOnTheServerShowsTheUpdatePromptThatOpensTheStore() {
        // 1.1 is treated as newer than the installed version, so the update prompt replaces the
        // language picker.
        settings("1.1")
        val splash = launch()
        waitUntil { splash.findViewById<View>(R.id.layoutUpdate).visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.action_update_message), splash.text(R.id.tvAction))
        assertEquals(View.GONE, splash.findViewById<View>(R.id.layoutLanguage).visibility)

        splash.findViewById<Button>(R.id.btnAction).performClick()
        assertEquals(listOf("market://details?id=com.synotra.player"), started(splash))
    }

    @Test
    fun versionsCompareByTheNumberOfEachPart() {
        val context = RuntimeEnvironment.getApplication()
        val installed = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        // Compared part by part as numbers, installed 1.10 beats served 1.9 because 10 > 9, so no
        // prompt appears. Compared as text, "1.10" would sort below "1.9".
        installed.versionName = "1.10"
        settings("1.9")
        val newer = launch()
        waitUntil { newer.findViewById<View>(R.id.layoutLanguage).visibility == View.VISIBLE }
        assertEquals(View.GONE, newer.findViewById<View>(R.id.layoutUpdate).visibility)

        installed.versionName = "1.9"
        settings("1.10")
        val older = launch()
        waitUntil { older.findViewById<View>(R.id.layoutUpdate).visibility == View.VISIBLE }
    }

    @Test
    fun aFailedRequestIsToastedAndTheStartGoesOn() {
        // With the server stopped, the settings request fails. The splash toasts and still goes on
        // to the language picker.
        server.stop()
        val splash = launch()
        waitUntil { splash.findViewById<View>(R.id.layoutLanguage).visibility == View.VISIBLE }
        assertEquals(splash.getString(R.string.network_error_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLaterRunWithPlaylistsGoesStraightToTheChannels() {
        val first = launch()
        waitUntil { first.findViewById<View>(R.id.layoutLanguage).visibility == View.VISIBLE }
        // Finishing the first run stores the language choice, and started(first) drains its starts
        // so they do not mix with the second launch's.
        first.findViewById<Button>(R.id.btnLocale).performClick()
        started(first)
        val playlist = addPlaylist("News", serve("news.m3u", "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one\n"))
        waitUntil { playlist.isFinishing }

        val splash = launch()
        // With a language chosen and a playlist stored, the splash finishes without showing the
        // picker and starts only the channel screen.
        waitUntil { splash.isFinishing }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.layoutLanguage).visibility)
        assertEquals(listOf(ChannelActivity::class.java.name), started(splash))
    }
}
