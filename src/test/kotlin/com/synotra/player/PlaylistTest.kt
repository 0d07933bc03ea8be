/*
 * Covers adding, listing and deleting playlists, and the M3U parser itself. The shared m3u text
 * has an x-tvg-url header, one entry whose tvg-name differs from the name after its comma, and one
 * entry with no comma, so the tests can tell where each name comes from. Adds go through AppTest's
 * addPlaylist or through the file flow, whose permission prompt and document result the test
 * answers itself through Robolectric shadows. Stored results are read back from Room through the
 * DAOs' LiveData with await.
 */
package com.synotra.player

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synotra.player.activities.PlaylistActivity
import com.synotra.player.models.ChannelModel
import com.synotra.player.util.M3UParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PlaylistTest : AppTest() {
    /**
     * Expected reading: the name comes from the text after the comma, or from tvg-name when there
     * is no comma. Logo, language and group come from attributes, and the URL comes from the next
     * line. The logo URL holds "?" and "&" and must be kept whole.
     */
    private val m3u = """
        #EXTM3U x-tvg-url="http://127.0.0.1:9/epg.php?day=1"
        #EXTINF:-1 tvg-name="Ignored" tvg-logo="http://127.0.0.1:9/logo.php?id=1&size=2" group-title="News" tvg-language="English",News One
        http://127.0.0.1:9/one.m3u8
        #EXTINF:-1 tvg-name="Sport"
        http://127.0.0.1:9/sport
    """.trimIndent()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun PlaylistActivity.button(id: Int) = findViewById<Button>(id)

    @Test
    fun addFromURLStoresThePlaylistUnderItsNameWithItsChannels() {
        val screen = addPlaylist("My list", serve("list.m3u", m3u))
        // While loading, both add buttons are disabled, the URL button shows the processing label,
        // and back does not close the screen.
        assertFalse(screen.button(R.id.btnURL).isEnabled || screen.button(R.id.btnFile).isEnabled)
        assertEquals(screen.getString(R.string.playlist_processing_button), screen.button(R.id.btnURL).text)
        screen.onBackPressed()
        assertFalse("Back is ignored while loading", screen.isFinishing)

        waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.playlist_add_success), toast())
        // single() also asserts that exactly one playlist was stored.
        val playlist = database.playlistDao().playlist().await().single()
        assertEquals("My list" to "http://127.0.0.1:9/epg.php?day=1", playlist.name to playlist.epgUrl)
        assertEquals(
            listOf(
                ChannelModel(1, playlist._id, "News One", "http://127.0.0.1:9/logo.php?id=1&size=2", "English", "News", "http://127.0.0.1:9/one.m3u8"),
                ChannelModel(2, playlist._id, "Sport", "", "", "", "http://127.0.0.1:9/sport")
            ),
            database.channelDao().channels().await()
        )

        // The playlist screen lists it by name with the time it was added.
        val list = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvPlaylist)
        waitUntil { list.childCount == 1 }
        assertEquals("My list", list.getChildAt(0).findViewById<TextView>(R.id.tvName).text)
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.tvDate).text.isNotEmpty())
    }

    @Test
    fun aBadAddressOrNameOrReplyIsToastedAndStoresNothing() {
        val context = RuntimeEnvironment.getApplication()
        // Each case fails at a different stage: URL validation, a blank name (a single space
        // counts as empty), an HTTP 404, a file whose only line has no #EXTINF and so yields no
        // channels, and a connection to an address nothing serves.
        val cases = listOf(
            Triple("News", "not a url", context.getString(R.string.playlist_url_error_invalid)),
            Triple(" ", serve("list.m3u", m3u), context.getString(R.string.playlist_name_error_empty)),
            Triple("News", server.url() + "missing.m3u", context.getString(R.string.network_error_http, 404)),
            Triple("News", serve("empty.m3u", "#EXTM3U\nhttp://127.0.0.1:9/one\n"), "Playlist is empty!"),
            Triple("News", "http://127.0.0.1:9/list.m3u", context.getString(R.string.network_error_internet))
        )
        for ((name, url, message) in cases) {
            val screen = addPlaylist(name, url)
            waitUntil { toast() == message }
            // Clearing the toast keeps the next case from matching the previous case's message.
            ShadowToast.reset()
            // The re-enabled URL button shows the screen recovered, and it stays open for another
            // try.
            waitUntil { screen.button(R.id.btnURL).isEnabled }
            assertFalse(screen.isFinishing)
        }
        assertEquals(0, database.playlistDao().playlist().await().size)
    }

    @Test
    fun addFromFileAsksNameThenPermissionThenParsesThePickedFile() {
        val screen = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get()
        // Without a name, the file path stops at the toast before any permission is asked.
        screen.button(R.id.btnFile).performClick()
        assertEquals(screen.getString(R.string.playlist_name_error_empty), toast())
        assertNull(shadowOf(screen).lastRequestedPermission)

        screen.findViewById<EditText>(R.id.etName).setText("From file")
        screen.button(R.id.btnFile).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The host answers the prompt: refused, then granted.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal is toasted. The grant that follows starts an ACTION_OPEN_DOCUMENT picker for a
        // result.
        assertEquals(screen.getString(R.string.permission_storage_rejected), toast())
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)

        // The document provider hands back the picked file: first one that cannot be read, then a readable one.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://documents/gone.m3u")))
        // A content URI with no registered stream cannot be opened. This is reported as a parse
        // failure and re-enables the file button.
        waitUntil { toast() == "Unable to parse File!" }
        assertTrue(screen.button(R.id.btnFile).isEnabled)

        val picked = Uri.parse("content://documents/list.m3u")
        // Registering the stream makes the content resolver return the m3u text for this URI.
        shadowOf(screen.contentResolver).registerInputStream(picked, m3u.byteInputStream())
        // The whole flow runs again: click, grant with the same request code, then answer the
        // newest picker intent.
        screen.button(R.id.btnFile).performClick()
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { screen.isFinishing }
        assertEquals("From file", database.playlistDao().playlist().await().single().name)
        // The typed name is stored, not one from the file, along with both channels of the m3u
        // text.
        assertEquals(2, database.channelDao().channels().await().size)
    }

    @Test
    fun deleteAsksFirstAndRemovesThePlaylistWithItsChannels() {
        val added = addPlaylist("News", serve("list.m3u", m3u))
        waitUntil { added.isFinishing }
        val list = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvPlaylist)
        waitUntil { list.childCount == 1 }

        list.getChildAt(0).findViewById<android.view.View>(R.id.ivDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Idling gives a cancelled delete the chance to act before both channels are checked as
        // still stored.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(2, database.channelDao().channels().await().size)

        list.getChildAt(0).findViewById<android.view.View>(R.id.ivDelete).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming removes the playlist's channels from the database and its row from the list.
        waitUntil { database.channelDao().channels().await().isEmpty() }
        waitUntil { list.childCount == 0 }
    }

    @Test
    fun parserReadsHeaderAttributesNameAndNextLineAndSkipsALastEntryWithoutURL() {
        val context = RuntimeEnvironment.getApplication()
        // parse returns a nullable result, and !! asserts that this input parses. The name passed
        // in becomes the playlist's name.
        val parsed = M3UParser().parse(context, "Typed", m3u.byteInputStream())!!
        assertEquals("Typed" to "http://127.0.0.1:9/epg.php?day=1", parsed.name to parsed.epgUrl)
        assertEquals(listOf("News One", "Sport"), parsed.channels.map { it.name })
        assertEquals(listOf("http://127.0.0.1:9/one.m3u8", "http://127.0.0.1:9/sport"), parsed.channels.map { it.url })

        // The final #EXTINF has no URL line after it, so only "One" is kept.
        val cut = M3UParser().parse(context, "Cut", "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one\n#EXTINF:-1,Last".byteInputStream())
        assertEquals(listOf("One"), cut!!.channels.map { it.name })
    }
}
