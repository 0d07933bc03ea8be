/*
 * Shows channels in a grid fed by ChannelViewModel's filtered list, with a banner ad, a search
 * field, and menu items to rate, share or change language. setup builds the grid and subscribes to
 * channelsFiltered, and it must run in onCreate before onCreateOptionsMenu reads
 * channelViewModel.lastQuery. Text typed in the search field goes to the view model's search, and
 * the filtered list comes back through the observer into the adapter. Choosing a locale, or coming
 * back from the playlist screen, recreates the activity so its views are rebuilt.
 */
package com.synotra.player.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView
import com.synotra.player.R
import com.synotra.player.adapter.ChannelAdapter
import com.synotra.player.models.ChannelModel
import com.synotra.player.util.Constants
import com.synotra.player.util.Functions
import com.synotra.player.util.LocaleSelector
import com.synotra.player.viewmodels.ChannelViewModel
import com.yariksoffice.lingver.Lingver

import java.util.Locale

import kotlinx.android.synthetic.main.activity_channel.*

import org.jetbrains.anko.intentFor

/**
 * The activity is itself the listener for the locale dialog and for the search field.
 */
class ChannelActivity : AppCompatActivity(),
        LocaleSelector.LocaleDialogListener,
        SearchView.OnQueryTextListener {

    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var channelViewModel: ChannelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel)
        setup()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.channel, menu)
        val searchMenuItem = menu?.findItem(R.id.menu_search)
        val searchView = searchMenuItem?.actionView as SearchView?

        searchView?.maxWidth = Int.MAX_VALUE
        searchView?.queryHint = getString(R.string.search_query_hint)
        searchView?.setOnQueryTextListener(this)

        // Puts back a search that the view model kept while the activity was recreated, so the
        // screen reopens with the same query.
        if (channelViewModel.lastQuery.isNotEmpty()) {
            // Read first: expanding clears the field, and its change resets lastQuery.
            val query = channelViewModel.lastQuery
            searchMenuItem?.expandActionView()
            searchView?.setQuery(query, false)
            // Clearing focus after restoring the query keeps the search field from holding input
            // focus.
            searchView?.clearFocus()
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_rate -> {
                Functions.openPlayStore(this)
            }
            R.id.menu_share -> {
                try {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

                    val shareMessage = getString(R.string.app_share_message,
                            Constants.URL_PLAY_STORE_BROWSER)
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)

                    startActivity(Intent.createChooser(intent, getString(R.string.app_share_via)))
                } catch (exception: Exception) {
                    val error = getString(R.string.app_share_error)
                    Toast.makeText(this, error, Toast.LENGTH_LONG).show()
                }
            }
            R.id.menu_language -> {
                // The empty tag only labels the dialog fragment; the user's choice comes back
                // through onLocaleSelected.
                LocaleSelector().show(supportFragmentManager, "")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each change, including a field cleared to empty, is passed to search; a null text is
        // ignored.
        newText?.let { channelViewModel.search(it) }
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on every change.
        return false
    }

    override fun onLocaleSelected(locale: Locale) {
        // Lingver stores the chosen locale, and recreate then rebuilds the views so their strings
        // load in it.
        Lingver.getInstance().setLocale(this, locale)
        recreate()
    }

    private fun setup() {
        val containerAd = findViewById<AdView>(R.id.containerAd)
        Functions.loadBanner(containerAd)

        // The same count sizes both the adapter and the grid, so that an ad row can span every
        // column.
        val spanCount = Functions.calculateColumns(this, 96f)
        channelAdapter = ChannelAdapter(spanCount)
        val layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The row layout id doubles as the view type, so ad rows take the whole width:
                // with 4 columns an ad spans 4 and each channel takes 1.
                return when (channelAdapter.getItemViewType(position)) {
                    R.layout.row_ad -> spanCount
                    else -> 1
                }
            }
        }

        rvChannels.layoutManager = layoutManager
        rvChannels.adapter = channelAdapter

        rvChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling down (positive dy) hides the playlist button; scrolling up, or no
                // vertical movement, shows it.
                if (dy > 0) fabPlaylist.hide()
                else fabPlaylist.show()
            }
        })

        // ViewModelProvider hands back the same view model after recreate, so lastQuery and the
        // list survive it.
        channelViewModel = ViewModelProvider(this).get(ChannelViewModel::class.java).apply {
            // A search before the stored channels load gives null; their load applies it again.
            channelsFiltered.observe(this@ChannelActivity, Observer<List<ChannelModel>?> {
                it?.let { updateChannels(it) }
            })
        }

        // Returning from the playlist screen reloads this screen
        fabPlaylist.setOnClickListener {
            // The request code is matched in onActivityResult.
            startActivityForResult(intentFor<PlaylistActivity>(), PlaylistActivity.REQUEST_CODE_LANGUAGE_CHANGED)
        }
    }

    private fun updateChannels(channels: List<ChannelModel>) {
        channelAdapter.update(channels)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            // Only the request code is checked, so any result code, including a cancel, recreates
            // the screen.
            PlaylistActivity.REQUEST_CODE_LANGUAGE_CHANGED -> recreate()
        }
    }
}
