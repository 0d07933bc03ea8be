/*
 * Sets up Lingver when the process starts, with English as its default locale.
 */
package com.synotra.player

import android.app.Application

import com.yariksoffice.lingver.Lingver

class SynoTraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Lingver.init(this, "en")
    }
}
