/*
 * Plays the single stream whose address arrives in the launching intent under
 * Constants.KEY_CHANNEL_URL, using an ExoPlayer whose source loops without end. On API 24 and
 * later the player is created in onStart and released in onStop. Below API 24 this happens in
 * onResume and onPause, so each create is matched by one release. releasePlayer stores the window,
 * position and play state in fields, and the next initializePlayer seeks back to them. The
 * activity also listens to analytics events so it can show a buffering spinner and close on
 * playback errors.
 */
package com.synotra.player.activities

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.synotra.player.R
import com.synotra.player.util.Constants

import kotlinx.android.synthetic.main.activity_player.*

class PlayerActivity : AppCompatActivity(), AnalyticsListener {

    // Together with the two fields below, this is written by releasePlayer and read by
    // initializePlayer; the first start begins at window 0, position 0, playing.
    private var playbackPosition: Long = 0
    private var currentWindow: Int = 0
    private var playWhenReady = true
    // A new player is assigned on each initializePlayer, and releasePlayer reads it, so the two
    // calls must stay paired in lifecycle order.
    private lateinit var exoPlayer: SimpleExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
    }

    override fun onStart() {
        super.onStart()
        // From API 24 a paused activity can still be visible in multi-window mode, so there the
        // player lives from onStart to onStop instead.
        if (Util.SDK_INT >= Build.VERSION_CODES.N)
            initializePlayer()
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT < Build.VERSION_CODES.N)
            initializePlayer()
    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT < Build.VERSION_CODES.N)
            releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT >= Build.VERSION_CODES.N)
            releasePlayer()
    }

    private fun initializePlayer() {
        val channelURL = intent.getStringExtra(Constants.KEY_CHANNEL_URL)
        val mediaUri = Uri.parse(channelURL)
        exoPlayer = SimpleExoPlayer.Builder(this).build()
        exoPlayer.addAnalyticsListener(this)

        playerView.controllerHideOnTouch = false
        // A timeout of 0, together with hide-on-touch off, keeps the controller on screen.
        playerView.controllerShowTimeoutMs = 0
        playerView.setOnClickListener {
            // A tap pauses while playing; while paused or buffering, isPlaying is false, so a tap
            // asks to play.
            exoPlayer.playWhenReady = !exoPlayer.isPlaying
        }

        playerView.player = exoPlayer
        exoPlayer.playWhenReady = playWhenReady
        // The seek comes before prepare so that playback starts at the saved window and position.
        exoPlayer.seekTo(currentWindow, playbackPosition)
        // Neither position nor state is reset, so the seek above resumes where the last player left.
        exoPlayer.prepare(buildMediaSource(mediaUri), false, false)
    }

    // Every playback error shows a message and closes the player; a null error gives "Unknown
    // error". An out-of-memory error while loading comes as a source error.
    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException?) {
        super.onPlayerError(eventTime, error)
        val message = when (error?.type) {
            // Each branch calls only the exception getter that matches its type, because those
            // getters are only valid for their own type.
            ExoPlaybackException.TYPE_SOURCE -> "Source error: ${error.sourceException.message}"
            ExoPlaybackException.TYPE_RENDERER -> "Render error: ${error.rendererException.message}"
            ExoPlaybackException.TYPE_UNEXPECTED -> "Unexpected error: ${error.unexpectedException.message}"
            ExoPlaybackException.TYPE_REMOTE -> "Remote error: ${error.message}"
            else -> "Unknown error"
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(eventTime, playWhenReady, playbackState)
        // The spinner shows only while buffering; the idle, ready and ended states hide it.
        pbBuffering.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
    }

    private fun buildMediaSource(mediaUri: Uri): MediaSource {
        // inferContentType works from the URI, e.g. a path ending in ".m3u8" gives HLS, ".mpd"
        // gives DASH, and an unrecognised one gives TYPE_OTHER, which is played progressively.
        val mediaSource = when (val mediaType = Util.inferContentType(mediaUri)) {
            C.TYPE_DASH -> DashMediaSource.Factory(createDataSourceFactory(this))
                    .createMediaSource(mediaUri)
            C.TYPE_SS -> SsMediaSource.Factory(createDataSourceFactory(this))
                    .createMediaSource(mediaUri)
            C.TYPE_HLS -> HlsMediaSource.Factory(createDataSourceFactory(this))
                    .createMediaSource(mediaUri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(createDataSourceFactory(this))
                    .createMediaSource(mediaUri)
            else -> {
                // This is reached only for a content type outside the four handled. Throwing after
                // finish means no source is returned.
                Toast.makeText(this, getString(R.string.player_error_media_unsupported), Toast.LENGTH_LONG).show()
                finish()
                throw IllegalStateException("Unsupported type: $mediaType")
            }
        }
        // The loop restarts the source whenever it ends, with no limit on repeats.
        return LoopingMediaSource(mediaSource)
    }

    private fun createDataSourceFactory(context: Context): DataSource.Factory {
        // The null is the transfer listener. DefaultDataSourceFactory serves local URIs itself and
        // passes network ones to the HTTP factory.
        return DefaultDataSourceFactory(
                context,
                null,
                DefaultHttpDataSourceFactory(
                        Util.getUserAgent(this, "com.synotra.player"),
                        null,
                        DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                        true
                )
        )
    }

    private fun releasePlayer() {
        // The state is read before release, because the values must come from the live player that
        // is about to be freed.
        playWhenReady = exoPlayer.playWhenReady
        playbackPosition = exoPlayer.currentPosition
        currentWindow = exoPlayer.currentWindowIndex
        exoPlayer.release()
    }
}
