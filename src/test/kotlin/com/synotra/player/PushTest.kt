/*
 * Checks the push service without a messaging backend. First it confirms that the manifest
 * declares PushService for the MESSAGING_EVENT action. Then it calls the service's callbacks
 * directly. Two tokens in a row must leave only the second in default shared preferences under
 * SP_FCM_TOKEN. A message built from a Bundle must be logged with its collapse key under
 * TAG_DEBUG.
 */
package com.synotra.player

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import com.google.firebase.messaging.RemoteMessage
import com.synotra.player.services.PushService
import com.synotra.player.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

class PushTest : AppTest() {
    @Test
    fun aNewTokenReplacesTheSavedOneAndAMessageIsLogged() {
        // Firebase finds the service by its intent filter in the manifest.
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the query to this app, and single() fails when the action is declared
        // by no service or by more than one.
        val declared = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(PushService::class.java.name, declared.single().serviceInfo.name)
        // The messaging service cannot be reached here: the test hands the service what it would.
        val service = Robolectric.buildService(PushService::class.java).create().get()
        service.onNewToken("first")
        service.onNewToken("second")
        assertEquals("second", PreferenceManager.getDefaultSharedPreferences(service).getString(Constants.SP_FCM_TOKEN, null))

        // The collapse key is read from the bundle's "collapse_key" entry, which is the text the
        // log line must carry.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("collapse_key", "news") }))
        assertTrue(ShadowLog.getLogsForTag(Constants.TAG_DEBUG).any { it.msg == "Push Received: news" })
    }
}
