/*
 * Launches the app's launcher activity under Robolectric and prints what the user would see on it
 * and on the activity it starts next. start() builds the splash, then waits with idleUntil until
 * the splash finishes or shows its language or update panel. If the language chooser is shown,
 * start() presses its button and builds the next started activity from its intent. show() prints
 * the texts that texts() collects from the view tree, then the latest toast.
 */
package com.synotra.player

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the main looper, as Android would, until [until] holds or [millis] pass; tells whether it held.
 */
fun idleUntil(millis: Long, until: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (!until()) {
        // The limit is real time. With millis 0 and an until that is false, this returns false
        // before the looper runs at all.
        if (System.currentTimeMillis() >= end) return false
        // Each pass moves the looper's clock 100 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return true
}

/**
 * The start of start.sh, not a test: Robolectric hosts the app, launches it through its launcher
 * intent and prints each screen that it reaches with the texts that it shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    private fun texts(view: View): List<String> = when {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // An empty text falls back to the hint, and a blank result is dropped, so a TextView gives
        // zero or one entry.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    private fun show(screen: Activity) {
        println("== Screen: ${screen.javaClass.simpleName} (${(screen as? AppCompatActivity)?.supportActionBar?.title ?: ""})")
        texts(screen.window.decorView).forEach { println("   $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
        // Reset clears the toast, so the next show() prints only a toast raised after this one.
        ShadowToast.reset()
    }

    @Test
    fun start() {
        // Picasso takes its context from this provider, so the provider must exist before any
        // activity loads images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(type, launch).setup().get()
        val chooser = splash.findViewById<View>(R.id.layoutLanguage)
        // A timeout after 20 s falls through, and the screen is printed anyway.
        idleUntil(20_000) { splash.isFinishing || chooser.isShown || splash.findViewById<View>(R.id.layoutUpdate).isShown }
        show(splash)
        if (chooser.isShown) {
            println("-- pressing ${splash.getString(R.string.dialog_language_button)}")
            splash.findViewById<View>(R.id.btnLocale).performClick()
        }
        // If the splash is still running (update panel, timeout, or a click that did not finish
        // it), the run ends here.
        if (!splash.isFinishing) return
        // Robolectric does not start the next activity itself, so it is built here from the
        // recorded intent.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // The condition is always false, so this idles the full 2 s before printing.
        idleUntil(2_000) { false }
        show(screen)
    }
}
