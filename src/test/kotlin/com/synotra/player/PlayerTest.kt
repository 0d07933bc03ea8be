/*
 * Exercises the playback screen with ExoPlayer. serveWav writes a small valid WAV into the served
 * folder, so the player can reach STATE_READY without a real stream. play starts PlayerActivity
 * with the URL in the "keyChannelURL" extra, and the player extension reads the PlayerView's
 * current player. The tests cover a launch from the channel grid, pausing with a tap, releasing
 * and restoring across stop and start, the MIME type chosen from the URL's extension, and failures
 * that are toasted and close the screen.
 */
package com.synotra.player

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.synotra.player.activities.ChannelActivity
import com.synotra.player.activities.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

class PlayerTest : AppTest() {

    /** One second of 8 kHz 16-bit mono silence as a WAV file, served by the stand-in. */
    private fun serveWav(name: String): String {
        // 8000 samples per second × 2 bytes per sample × 1 channel × 1 second = 16000 bytes of
        // sample data.
        val data = 16000
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is the file length minus the 8-byte RIFF header: 44 + 16000 − 8 =
            // 16036, written as 36 + data.
            put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            // The fmt fields in order: PCM format 1, 1 channel, 8000 Hz, byte rate 8000 × 2 =
            // 16000, block align 2, and 16 bits per sample.
            putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            put("data".toByteArray()).putInt(data)
        }
        // The appended zero bytes are the silent samples.
        File(folder.root, name).writeBytes(header.array() + ByteArray(data))
        return server.url() + name
    }

    private fun play(url: String) =
        Robolectric.buildActivity(PlayerActivity::class.java, Intent().putExtra("keyChannelURL", url)).setup()

    /**
     * !! fails the test at once if the view has no player attached.
     */
    private val PlayerActivity.player get() = findViewById<PlayerView>(R.id.playerView).player!!

    @Test
    fun aTapOnAChannelPlaysItsURL() {
        val url = serveWav("live.wav")
        val added = addPlaylist("TV", serve("tv.m3u", "#EXTM3U\n#EXTINF:-1,Live\n$url\n"))
        waitUntil { added.isFinishing }
        val grid = Robolectric.buildActivity(ChannelActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rvChannels)
        waitUntil { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        val intent = shadowOf(grid.context as ChannelActivity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        val screen = controller.get()
        val spinner = screen.findViewById<View>(R.id.pbBuffering)
        // The buffering spinner must be seen visible first and then gone once the player is ready.
        waitUntil { spinner.visibility == View.VISIBLE }
        waitUntil { screen.player.playbackState == Player.STATE_READY }
        assertEquals(View.GONE, spinner.visibility)

        // A tap on the player view is expected to pause playback, which turns playWhenReady false.
        screen.findViewById<View>(R.id.playerView).performClick()
        assertFalse(screen.player.playWhenReady)

        // Leaving releases the player; coming back resumes where it was, still paused.
        val before = screen.player
        val position = before.currentPosition
        // After stop and start the player is a new instance, yet the position and the paused state
        // carry over.
        controller.pause().stop()
        controller.start().resume()
        assertNotSame(before, screen.player)
        assertEquals(position, screen.player.currentPosition)
        assertFalse(screen.player.playWhenReady)
    }

    @Test
    fun theSourceTypeFollowsTheAddress() {
        // HLS and DASH are chosen from the extension. For .mp4 no MIME type is expected on the
        // media item.
        val types = mapOf(
            "live.m3u8" to MimeTypes.APPLICATION_M3U8,
            "live.mpd" to MimeTypes.APPLICATION_MPD,
            "live.mp4" to null
        )
        for ((path, type) in types) {
            // Nothing needs to load for this check; only the media item built from the URL is
            // read.
            val screen = play("http://127.0.0.1:9/$path").get()
            assertEquals(path, type, screen.player.currentMediaItem!!.playbackProperties!!.mimeType)
        }
    }

    @Test
    fun aFailedAddressIsToastedAndClosesThePlayer() {
        // A 404 from the server includes its response code. A failed connection yields only the
        // prefix, which is why the toast is matched with startsWith.
        val cases = mapOf(server.url() + "missing.mp4" to "Source error: Response code: 404", "http://127.0.0.1:9/none.mp4" to "Source error: ")
        for ((url, message) in cases) {
            val screen = play(url).get()
            waitUntil { screen.isFinishing }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(message))
        }
    }
}
