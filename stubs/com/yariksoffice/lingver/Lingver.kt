// Stand-in for the Lingver library (com.yariksoffice.lingver), which no registry serves: the members the app
// calls. It remembers the chosen locale across restarts and applies it to the application and to every
// activity as it is created, so that strings load in that language.
package com.yariksoffice.lingver

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import java.util.Locale

class Lingver private constructor(private val application: Application, defaultLanguage: String) {

    private val preferences = application.getSharedPreferences("lingver", Context.MODE_PRIVATE)
    private var locale = Locale(preferences.getString(KEY_LANGUAGE, null) ?: defaultLanguage)

    fun getLocale(): Locale = locale

    fun setLocale(context: Context, locale: Locale) {
        this.locale = locale
        // Stores only the language, so a country or variant is lost on restart, unlike Lingver,
        // which keeps the whole locale.
        preferences.edit().putString(KEY_LANGUAGE, locale.language).apply()
        apply(context)
        apply(application)
    }

    private fun apply(context: Context) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    companion object {
        private const val KEY_LANGUAGE = "language"
        private lateinit var instance: Lingver

        @JvmStatic
        fun init(application: Application, defaultLanguage: String): Lingver {
            instance = Lingver(application, defaultLanguage)
            instance.apply(application)
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = instance.apply(activity)
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
            return instance
        }

        @JvmStatic
        fun getInstance(): Lingver = instance
    }
}
