/*
 * Lets the user add a playlist either from an audio file picked on the device or from a web URL,
 * under a name typed into a text field. Button taps are validated in buttonHandler, and the work
 * is handed to PlaylistViewModel through playlistFetchFile or playlistFetchURL. The view model
 * reports progress back through the LiveData values observed in setup. Those callbacks toggle the
 * two buttons, and the buttons' enabled state is also what lets the screen close. A file load runs
 * in order: permission request, then document picker, then onActivityResult, then the view model.
 */
package com.synotra.player.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.synotra.player.R
import com.synotra.player.adapter.PlaylistAdapter
import com.synotra.player.models.PlaylistModel
import com.synotra.player.util.Constants
import com.synotra.player.util.Functions
import com.synotra.player.util.LocaleHelper
import com.synotra.player.util.LocaleSelector
import com.synotra.player.viewmodels.PlaylistViewModel
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class PlaylistActivity : AppCompatActivity(),
                         LocaleSelector.LocaleDialogListener
{
    // Assigned in setup, which onCreate calls, so every handler below depends on onCreate having
    // run.
    private lateinit var playlistViewModel: PlaylistViewModel
    private lateinit var playlistAdapter: PlaylistAdapter


    companion object
    {
        const val REQUEST_CODE_LANGUAGE_CHANGED : Int = 0
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playlist)
        supportActionBar?.title = getString(R.string.screen_title_playlist)
        setup()
    }


    // The incoming context is wrapped before super receives it, so resources for this screen
    // resolve in the locale LocaleHelper supplies rather than the system default.
    override fun attachBaseContext(newBase: Context?)
    {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean
    {
        menuInflater.inflate(R.menu.playlist, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when(item.itemId)
        {
            // The up arrow goes through onBackPressed, so it is also ignored while a load is
            // running.
            android.R.id.home ->
            {
                onBackPressed()
            }
            R.id.menu_language ->
            {
                // Shown with an empty fragment tag; the chosen locale comes back through
                // onLocaleSelected.
                LocaleSelector().show(supportFragmentManager, "")

            }
        }
        // Returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed()
    {
        // only allow the screen to be closed when loading is not in progress
        if(findViewById<Button>(R.id.btnFile).isEnabled && findViewById<Button>(R.id.btnURL).isEnabled)
        {
            // Example: while parsingFile(true) is in effect, btnFile is disabled, so back presses
            // and the up arrow do nothing until the view model posts false.
            finish()
        }
    }

    override fun onLocaleSelected(locale: Locale)
    {
        // Lingver stores the locale, and recreate rebuilds the screen so attachBaseContext and the
        // layout pick it up.
        Lingver.getInstance().setLocale(this, locale)
        recreate()
        // RESULT_OK is reported to any activity that started this one for a result.
        setResult(Activity.RESULT_OK)
    }


    private fun setup()
    {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        Functions.loadBanner(findViewById(R.id.containerAd))

        // Scoped to this activity, so the same view model and its LiveData survive the recreate
        // triggered by a language change.
        playlistViewModel = ViewModelProvider(this).get(PlaylistViewModel::class.java)
        playlistAdapter = PlaylistAdapter(this, playlistViewModel)

        val recyclerView = findViewById<RecyclerView>(R.id.rvPlaylist)
        recyclerView.adapter = playlistAdapter

        // Each observer is tied to this activity's lifecycle, so updates only arrive while the
        // screen is active and stop when it is destroyed.
        playlistViewModel.playlist.observe(this, Observer { updatePlaylist(it) })

        playlistViewModel.parsingFile.observe(this, Observer { parsingFile(it) })

        playlistViewModel.parsingURL.observe(this, Observer { parsingURL(it) })

        playlistViewModel.playlistAdded.observe(this, Observer { playlistAdded(it) })
    }


    private fun parsingFile(parsing : Boolean)
    {
        // Both buttons are disabled during either kind of load, so a file load and a URL load
        // cannot run at the same time, and back navigation is blocked meanwhile.
        findViewById<Button>(R.id.btnURL).isEnabled = parsing == false
        findViewById<Button>(R.id.btnFile).isEnabled = parsing == false

        findViewById<Button>(R.id.btnFile).text = if(parsing)
                                                  {
                                                      getString(R.string.playlist_processing_button)
                                                  }
                                                  else
                                                  {
                                                      getString(R.string.playlist_file_button)
                                                  }
    }


    private fun parsingURL(parsing : Boolean)
    {
        // Mirrors parsingFile, except that only the URL button's label changes to the processing
        // text.
        findViewById<Button>(R.id.btnFile).isEnabled = parsing == false
        findViewById<Button>(R.id.btnURL).isEnabled = parsing == false

        findViewById<Button>(R.id.btnURL).text = if(parsing)
                                                 {
                                                     getString(R.string.playlist_processing_button)
                                                 }
                                                 else
                                                 {
                                                     getString(R.string.playlist_url_button)
                                                 }
    }


    private fun playlistAdded(successful: Boolean)
    {
        // A false value leaves the screen open with no message, so the user can correct the input
        // and try again.
        if(successful)
        {
            Toast.makeText(this, getString(R.string.playlist_add_success), Toast.LENGTH_LONG).show()
            finish()
        }
    }


    private fun updatePlaylist(playlist: List<PlaylistModel>)
    {
        playlistAdapter.updatePlaylist(playlist)
    }


    /*****************************************************************************
        Event Handlers
     *****************************************************************************/


    fun buttonHandler(view : View)
    {
        // The URL is checked before the name, so when both are bad only the URL error is shown.
        // For the file button only the name is checked here, because the file itself is chosen
        // later.
        when(view.id)
        {
            R.id.btnFile ->
            {
                val name = findViewById<EditText>(R.id.etName).text.toString().trim()

                // make sure the name is not empty
                if(name.isEmpty())
                {
                    Toast.makeText(this, getString(R.string.playlist_name_error_empty), Toast.LENGTH_SHORT).show()
                }
                else
                {
                    // The name is validated first so no permission prompt appears for an empty
                    // name.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.RC_READ_STORAGE)
                }
            }

            R.id.btnURL ->
            {
                val url = findViewById<EditText>(R.id.etURL).text.toString().trim()
                val name = findViewById<EditText>(R.id.etName).text.toString().trim()

                // make sure the url is valid
                if(!Patterns.WEB_URL.matcher(url).matches())
                {
                    Toast.makeText(this, getString(R.string.playlist_url_error_invalid), Toast.LENGTH_SHORT).show()
                }
                else
                {
                    // make sure the name is not empty
                    if(name.isEmpty())
                    {
                        Toast.makeText(this, getString(R.string.playlist_name_error_empty), Toast.LENGTH_SHORT).show()
                    }
                    else
                    {
                        playlistViewModel.playlistFetchURL(url, name)
                    }
                }
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results for other request codes are passed to super and otherwise ignored.
        if(requestCode == Constants.RC_READ_STORAGE)
        {
            // permissions granted
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                // Together with CATEGORY_OPENABLE, this limits the picker to audio documents that
                // can be opened as a stream.
                intent.type = "audio/*"

                startActivityForResult(intent, Constants.RC_OPEN_DOCUMENT)
            }

            // permissions denied
            else
            {
                Toast.makeText(this, getString(R.string.permission_storage_rejected), Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker gives a result code other than RESULT_OK, so nothing happens and the
        // buttons stay enabled.
        if((requestCode == Constants.RC_OPEN_DOCUMENT) && (resultCode == RESULT_OK) && (data != null))
        {
            val uri = data.data
            if(uri != null)
            {
                // The name is read again when the picker returns rather than being carried over
                // from the button tap.
                val name = findViewById<EditText>(R.id.etName).text.toString().trim()

                playlistViewModel.playlistFetchFile(uri, name)
            }
        }
    }
}
