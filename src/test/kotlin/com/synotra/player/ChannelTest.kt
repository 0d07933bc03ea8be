/*
 * Drives the channel grid screen under Robolectric. Each test seeds playlists through the playlist
 * screen with addChannels, which serves an M3U built from names plus a 4×4 PNG logo from the test
 * folder. It then opens ChannelActivity with open() and reads the laid-out RecyclerView rows
 * through shown(). Search goes through the toolbar's SearchView, found by walking the decor view,
 * except in one test that calls onQueryTextChange directly. Ad rows are checked both in the
 * laid-out grid and on a bare ChannelAdapter. Background loads and Room queries finish off the
 * main thread, so every check that depends on them goes through waitUntil.
 */
package com.synotra.player

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.synotra.player.activities.ChannelActivity
import com.synotra.player.activities.PlaylistActivity
import com.synotra.player.adapter.ChannelAdapter
import com.synotra.player.models.ChannelModel
import com.synotra.player.util.Functions
import com.synotra.player.viewmodels.ChannelViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

class ChannelTest : AppTest() {
    /**
     * Thirty names. "News One" and "news two" match the same search in different case, "Sport"
     * matches alone, and "Channel 1" to "Channel 27" fill the grid past its first row.
     */
    private val names = listOf("News One", "Sport", "news two") + (1..27).map { "Channel $it" }

    /** Adds a playlist of [count] of [names]; the first channel has a logo on the stand-in server. */
    private fun addChannels(count: Int = names.size) {
        // The 4-pixel width is what the grid test later uses to tell the served logo from the
        // fallback icon, which it expects to be wider.
        File(folder.root, "logo.png").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val entries = names.take(count).mapIndexed { i, name ->
            val logo = if (i == 0) " tvg-logo=\"${server.url()}logo.png\"" else ""
            "#EXTINF:-1$logo,$name\nhttp://127.0.0.1:9/$i.m3u8"
        }
        // The playlist screen finishes once the playlist is stored, so waiting for isFinishing
        // means the channels are in the database before the caller opens or reloads the grid.
        val screen = addPlaylist("TV", serve("tv.m3u", "#EXTM3U\n" + entries.joinToString("\n")))
        waitUntil { screen.isFinishing }
    }

    /**
     * setup() runs create, start and resume and makes the activity visible, so the grid can lay
     * out its children.
     */
    private fun open(): ActivityController<ChannelActivity> = Robolectric.buildActivity(ChannelActivity::class.java).setup()

    private val ChannelActivity.grid get() = findViewById<RecyclerView>(R.id.rvChannels)

    /** The names in the grid's rows as laid out, "ad" for an ad row. */
    private fun ChannelActivity.shown(): List<String> = grid.children.map {
        // Only channel rows contain tvName, so any other child is reported as an ad row; the list
        // covers only the children laid out so far, not the whole adapter.
        it.findViewById<TextView>(R.id.tvName)?.text?.toString() ?: "ad"
    }.toList()

    /**
     * A depth-first search that returns the first SearchView under this view, or null while none
     * is attached.
     */
    private fun View.searchView(): SearchView? =
        this as? SearchView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.searchView() }

    /**
     * The menu item view and the expanded SearchView both appear only after later layout passes,
     * so each step is waited for. setQuery with submit false fires only the text-change listener.
     */
    private fun ChannelActivity.type(query: String) {
        waitUntil { findViewById<View>(R.id.menu_search) != null }
        findViewById<View>(R.id.menu_search).performClick()
        waitUntil { window.decorView.searchView() != null }
        window.decorView.searchView()!!.setQuery(query, false)
    }

    @Test
    fun theGridShowsEveryChannelWithLogosAndFullWidthAdRows() {
        addChannels()
        val channels = open().get()
        // The expected column count comes from the same helper and argument the screen is checked
        // against on the next line.
        val spanCount = Functions.calculateColumns(channels, 96f)
        assertEquals(spanCount, (channels.grid.layoutManager as GridLayoutManager).spanCount)
        // More children than one row means the ad row at index spanCount has been laid out.
        waitUntil { channels.grid.childCount > spanCount }
        // An ad is expected right after the first row: with spanCount 3 the expected list is "News
        // One", "Sport", "news two", "ad", then "Channel 1" onward. Only as many entries as the
        // grid laid out are compared.
        val expected = names.toMutableList<String>().apply { add(spanCount, "ad") }
        assertEquals(expected.take(channels.grid.childCount), channels.shown())
        // A span size equal to spanCount at the ad's position means the ad fills a whole row.
        assertEquals(spanCount, (channels.grid.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(spanCount))

        // The served logo and, for a channel without one, the launcher icon.
        fun bitmap(position: Int) = (channels.grid.getChildAt(position).findViewById<ImageView>(R.id.ivChannel).drawable as? BitmapDrawable)?.bitmap
        // Position 0 is the channel with the served 4×4 logo. Position 1 has no logo, so a wider
        // bitmap there is the fallback icon.
        waitUntil { bitmap(0)?.width == 4 }
        waitUntil { bitmap(1) != null && bitmap(1)!!.width > 4 }

        // No ad server: the ad row and the banner stay hidden.
        assertEquals(View.GONE, channels.grid.getChildAt(spanCount).findViewById<View>(R.id.containerAd).visibility)
        // Looked up from the activity root, this is the screen's own banner container rather than
        // a grid row's.
        assertEquals(View.GONE, channels.findViewById<View>(R.id.containerAd).visibility)
    }

    @Test
    fun theButtonOpensThePlaylistScreenAndTheGridReloadsOnReturn() {
        // The grid starts with no playlists, and the floating button must start the playlist
        // screen for a result.
        val controller = open()
        val channels = controller.get()
        val fab = channels.findViewById<FloatingActionButton>(R.id.fabPlaylist)
        fab.performClick()
        val request = shadowOf(channels).nextStartedActivityForResult
        assertEquals(PlaylistActivity::class.java.name, request.intent.component!!.className)

        addChannels(5)
        // Result code 0 is RESULT_CANCELED, so the reload cannot depend on an OK result. The six
        // children are five channels plus one ad row after the first row.
        shadowOf(channels).receiveResult(request.intent, 0, null)
        waitUntil { controller.get().grid.childCount == 6 }

        // No result is delivered this time, so the grid growing past six children shows it follows
        // stored changes without one.
        addChannels()
        val grid = controller.get().grid
        waitUntil { grid.childCount > 6 }
        val button = controller.get().findViewById<FloatingActionButton>(R.id.fabPlaylist)
        // Scrolling down hides the button and scrolling back shows it. The isOrWillBe checks
        // accept a hide or show animation that is still pending.
        grid.scrollBy(0, 200)
        assertTrue(button.isOrWillBeHidden)
        grid.scrollBy(0, -200)
        assertTrue(button.isOrWillBeShown)
    }

    @Test
    fun aFinishedScreenStopsFilteringTheChannels() {
        val controller = open()
        val model = ViewModelProvider(controller.get())[ChannelViewModel::class.java]
        // A non-null value means the first, empty load has been emitted before the screen is
        // destroyed.
        waitUntil { model.channelsFiltered.value != null }
        controller.get().finish()
        controller.pause().stop().destroy()

        addChannels(5)
        val next = open().get()
        waitUntil { next.grid.childCount == 6 }
        // The destroyed screen's model still holds the empty list from before the playlist was
        // added, while the new screen already shows the channels.
        assertEquals(emptyList<ChannelModel>(), model.channelsFiltered.value)
    }

    @Test
    fun searchFiltersByNameIgnoringCaseAndSurvivesRecreate() {
        addChannels()
        val controller = open()
        controller.get().type("NEWS")
        // The upper-case query matches both mixed-case names and none of the "Channel n" names.
        waitUntil { controller.get().shown() == listOf("News One", "news two") }

        // recreate destroys and rebuilds the activity. The check after it shows that both the
        // filtered rows and the SearchView's text come back.
        controller.recreate()
        waitUntil { controller.get().shown() == listOf("News One", "news two") }
        assertEquals("NEWS", controller.get().window.decorView.searchView()!!.query.toString())
    }

    @Test
    fun rateOpensTheStoreAndShareOffersTheShareMessage() {
        val channels = open().get()
        // Nothing handles market:// here; a browser handles the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.synotra.player"))
        shadowOf(channels.packageManager).addResolveInfoForIntent(browser, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(channels).clickMenuItem(R.id.menu_rate)
        assertEquals(browser.data, shadowOf(channels).nextStartedActivity.data)

        // Turned off so the share chooser can start without a registered handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
        shadowOf(channels).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(channels).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is app_share_message formatted with the same store web address.
        assertEquals(
            channels.getString(R.string.app_share_message, browser.dataString),
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun searchBranchesQueryBeforeLoadNoMatchAndEmptyQuery() {
        // Only create() has run, so the query arrives before the screen has loaded any channels.
        addChannels()
        // A keystroke before the stored channels have loaded is applied once they load.
        val controller = Robolectric.buildActivity(ChannelActivity::class.java).create()
        controller.get().onQueryTextChange("sport")
        controller.start().resume().visible()
        waitUntil { controller.get().shown() == listOf("Sport") }

        // A query that matches nothing empties the grid, and an empty query brings back the full
        // list, which is more than three children.
        controller.get().onQueryTextChange("nothing like it")
        waitUntil { controller.get().shown().isEmpty() }
        controller.get().onQueryTextChange("")
        waitUntil { controller.get().grid.childCount > 3 }
    }

    @Test
    fun adRowsSitAtFixedPositionsAndNeverEndTheList() {
        // A bare adapter needs no activity; every check here reads only itemCount and view types.
        val adapter = ChannelAdapter(3)
        adapter.update(names.take(3).map { ChannelModel(name = it) })
        assertEquals(3, adapter.itemCount)
        // Three channels alone yield three items and no ad, because an ad may not be the last row.
        assertEquals(listOf(R.layout.row_channel), (0..2).map { adapter.getItemViewType(it) }.distinct())

        adapter.update(names.map { ChannelModel(name = it) })
        assertEquals(names.size + 3, adapter.itemCount)
        // Thirty channels plus three ads give 33 items, with ads at positions 3, 13 and 26 and
        // none at the last position, 32.
        assertEquals(listOf(3, 13, 26), (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == R.layout.row_ad })
    }
}
