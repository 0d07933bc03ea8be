/*
 * Exposes the repository's channel list filtered by a case-insensitive name query. Each new
 * channel list from the database reapplies the last query, so channelsFiltered stays current
 * without another call to search.
 */
package com.synotra.player.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.synotra.player.databases.PlaylistDatabase
import com.synotra.player.models.ChannelModel
import com.synotra.player.repositories.ChannelRepository

class ChannelViewModel(application: Application) : AndroidViewModel(application) {
    private val channels: LiveData<List<ChannelModel>>
    private val channelRepository : ChannelRepository
    val channelsFiltered = MutableLiveData<List<ChannelModel>>()
    /**
     * Kept so the channels observer can reapply the same filter when the data changes.
     */
    var lastQuery = ""
    private val channelsObserver: Observer<List<ChannelModel>>

    init {
        val channelDao =PlaylistDatabase.getInstance(application.applicationContext).channelDao()
        channelRepository = ChannelRepository(channelDao)
        channels = channelRepository.channels

        // observeForever needs no lifecycle owner, so filtering runs on every channel change even
        // with no screen observing, until onCleared removes the observer.
        channels.observeForever(object : Observer<List<ChannelModel>> {
            override fun onChanged(t: List<ChannelModel>?) {
                search(lastQuery)
            }
        }.also { channelsObserver = it })
    }

    override fun onCleared() {
        // Without this, the forever observer would keep the view model reachable from the LiveData
        // after it is cleared.
        channels.removeObserver(channelsObserver)
    }

    fun search (query: String) {
        lastQuery = query
        // An empty query passes the full list through, and "bb" matches "ABBA". Before the first
        // load, channels.value is null, so the result is null.
        channelsFiltered.value = if(query.isNotEmpty()) {
            channels.value?.filter { channelModel -> channelModel.name.contains(query, true) }
        }else {
            channels.value
        }
    }

}
