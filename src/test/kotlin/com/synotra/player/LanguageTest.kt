/*
 * Checks the in-app language switch. pick opens the language dialog from a screen's menu, asserts
 * which entry is checked, taps another, and flushes the main looper so the reloaded screen is
 * ready. The test moves from entry 0 to 1 on the channel screen and from 1 to 2 on the playlist
 * screen. It then calls Lingver.init again with "en" to show that the stored choice wins over that
 * default on a later start.
 */
package com.synotra.player

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.synotra.player.activities.ChannelActivity
import com.synotra.player.activities.PlaylistActivity
import com.yariksoffice.lingver.Lingver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LanguageTest : AppTest() {

    /** Opens the language dialog from the menu, checks the current language and picks [position]. */
    private fun pick(screen: Activity, checked: Int, position: Int) {
        shadowOf(screen).clickMenuItem(R.id.menu_language)
        // The first idle lets the dialog show before its list is read; the second lets the screen
        // reload after the click.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(checked, list.checkedItemPosition)
        // A null view still dispatches the list's item click for that position.
        list.performItemClick(null, position, position.toLong())
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theMenuReloadsTheScreenInThePickedLanguageAndTheOthersFollow() {
        val channels = Robolectric.buildActivity(ChannelActivity::class.java).setup()
        pick(channels.get(), 0, 1)
        assertEquals("ابحث في القنوات", channels.get().getString(R.string.search_query_hint))
        // The right-to-left layout direction shows that the pick changed the layout, not only the
        // strings.
        assertEquals(View.LAYOUT_DIRECTION_RTL, channels.get().window.decorView.layoutDirection)

        // The playlist screen opens in Arabic too, and its own menu switches to Portuguese.
        val playlist = Robolectric.buildActivity(PlaylistActivity::class.java).setup()
        // The playlist screen is built after the pick, so it picks up the stored language without
        // any menu action of its own.
        assertEquals("قوائم التشغيل", playlist.get().supportActionBar!!.title)
        pick(playlist.get(), 1, 2)
        assertEquals("Listas de reprodução", playlist.get().supportActionBar!!.title)

        // A later start of the app keeps the choice.
        Lingver.init(RuntimeEnvironment.getApplication(), "en")
        assertEquals("Pesquisar canais", Robolectric.buildActivity(ChannelActivity::class.java).setup().get().getString(R.string.search_query_hint))
    }
}
