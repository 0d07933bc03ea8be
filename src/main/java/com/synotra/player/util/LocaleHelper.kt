/*
 * Keeps the chosen app language code in default shared preferences and returns a context whose
 * resources use that language. onAttach reads the stored code, defaulting to English, and applies
 * it again. setLocale by position stores a new choice and applies it at once.
 */
package com.synotra.player.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {

	private const val SP_SELECTED_LANGUAGE = "languageSelected"

	private val LANGUAGE_CODES = arrayOf("en", "ar", "pt", "tr")

	var isRTL = false

	fun onAttach(context: Context?): Context? {
		return setLocale(context, savedLocale(context))
	}

	fun setLocale(context: Context?, position: Int): Context? {
		// Any position outside 0 to 3 falls back to English.
		return setLocale(context, LANGUAGE_CODES.getOrElse(position) { LANGUAGE_CODES[0] })
	}

	fun savedLocalePosition(context: Context?): Int {
		// Returns -1 if the stored code is not one of the four known codes.
		return LANGUAGE_CODES.indexOf(savedLocale(context))
	}

	private fun setLocale(context: Context?, language: String): Context? {
		// With a null context, nothing is saved or applied and the result is null.
		return context?.let {
			saveLocale(it, language)
			updateResources(it, language)
		}
	}

	private fun savedLocale(context: Context?): String {
		val preferences = context?.let {
			PreferenceManager.getDefaultSharedPreferences(it)
		}
		return preferences?.getString(SP_SELECTED_LANGUAGE, LANGUAGE_CODES[0])
				?: LANGUAGE_CODES[0]
	}

	private fun saveLocale(context: Context, language: String) {
		val preferences = PreferenceManager.getDefaultSharedPreferences(context)
		preferences.edit()
			.putString(SP_SELECTED_LANGUAGE, language)
			.apply()
	}

	private fun updateResources(context: Context, language: String): Context {
		val locale = Locale(language)
		Locale.setDefault(locale)

		val configuration = Configuration()
		configuration.setLayoutDirection(locale)

		// From Android N onward, a new context is built, and the caller must use the returned
		// context. Older versions change the given context's resources in place and return that
		// same context.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocale(locale)
			context.applicationContext.createConfigurationContext(configuration)
		} else {
			configuration.locale = locale
			context.resources.updateConfiguration(
				configuration,
				context.resources.displayMetrics
			)
			context
		}
	}

}
