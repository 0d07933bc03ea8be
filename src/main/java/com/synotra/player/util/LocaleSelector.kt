/*
 * Shows a single-choice language dialog with the current language preselected and passes the
 * tapped row to the host activity as a Locale before dismissing. onAttach casts the activity to
 * LocaleDialogListener, so a host lacking it throws there.
 */
package com.synotra.player.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.synotra.player.R
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class LocaleSelector: DialogFragment() {

    private lateinit var localeDialogListener: LocaleDialogListener

    interface LocaleDialogListener {
        fun onLocaleSelected(locale: Locale)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        localeDialogListener = activity as LocaleDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val locale = Lingver.getInstance().getLocale().language
        // A language missing from locales gives -1, so no row is checked.
        val position = locales.indexOf(locale)

        return AlertDialog.Builder(context!!)
            .setTitle(getString(R.string.dialog_language_title))
            .setSingleChoiceItems(resources.getStringArray(R.array.dialog_languages), position) { _, which ->
                localeDialogListener.onLocaleSelected(Functions.resolveLocaleFromPosition(which))
                this.dismiss()
            }
            .create()
    }

    companion object {
        /**
         * Indices here must match the rows of R.array.dialog_languages.
         */
        val locales = arrayOf("en", "ar", "pt", "tr")
    }

}
