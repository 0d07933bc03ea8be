package com.synotra.player

import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.squareup.picasso.PicassoProvider
import com.synotra.player.activities.PlaylistActivity
import com.synotra.player.databases.PlaylistDatabase
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.SettingsServer
import java.io.File

/**
 * Runs each test against the settings stand-in of stubs/ on 127.0.0.1, and does the host's steps
 * that Robolectric leaves out.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var server: SettingsServer

    @Before
    fun startServer() {
        server = SettingsServer(File(folder.root, "settings.json").toPath(), folder.root.toPath(), 0)
        System.setProperty("synotra.api.url", server.url() + "api/")
        settings("1.0")
        // Android creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopServer() {
        server.stop()
        // A process holds one application; these singletons would outlive this test's.
        for ((type, field) in listOf(PlaylistDatabase::class.java to "instance", AndroidViewModelFactory::class.java to "sInstance"))
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
    }

    fun settings(appVersion: String, redirect: Boolean = false, redirectURL: String = "") = serve(
        "settings.json",
        """{"status":1,"message":"","result":{"app_version":"$appVersion","redirect":$redirect,"redirect_url":"$redirectURL"}}"""
    )

    /** Writes a file into the served folder and returns its address. */
    fun serve(name: String, text: String): String {
        File(folder.root, name).writeText(text)
        return server.url() + name
    }

    fun waitUntil(condition: () -> Boolean) = check(idleUntil(10_000, condition)) { "timed out" }

    fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        waitUntil { value != null }
        return value!!
    }

    val database get() = PlaylistDatabase.getInstance(RuntimeEnvironment.getApplication())

    /** Adds a playlist from a URL the way a user does, through the playlist screen. */
    fun addPlaylist(name: String, url: String): PlaylistActivity {
        val activity = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etName).setText(name)
        activity.findViewById<EditText>(R.id.etURL).setText(url)
        activity.findViewById<Button>(R.id.btnURL).performClick()
        return activity
    }
}
