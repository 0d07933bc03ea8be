package com.synotra.player.viewmodels

import android.app.Application
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.synotra.player.R
import com.synotra.player.databases.PlaylistDatabase
import com.synotra.player.models.ApiResultModel
import com.synotra.player.models.PlaylistModel
import com.synotra.player.repositories.ApiRepository
import com.synotra.player.repositories.ChannelRepository
import com.synotra.player.repositories.PlaylistRepository
import com.synotra.player.util.M3UParser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.InputStream

/**
 * Communicates user inputs with the data repository providing appropriate outputs to the observers.
 */
class PlaylistViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = application.applicationContext

    private val playlistRepository = PlaylistRepository(
        PlaylistDatabase.getInstance(application.applicationContext).playlistDao()
    )

    private val channelRepository = ChannelRepository(
        PlaylistDatabase.getInstance(application.applicationContext).channelDao()
    )

    private val apiRepository = ApiRepository()

    // Provides state whether the playlist URL is being fetched.
    val parsingURL = MutableLiveData(false)

    // Provides state whether the playlist File is being fetched.
    val parsingFile = MutableLiveData(false)

    // Provides state whether the playlist is added to the database.
    val playlistAdded = MutableLiveData(false)

    // Provides all available playlist from the database.
    val playlist: LiveData<List<PlaylistModel>> = playlistRepository.playlist

    fun playlistDelete(playlist: PlaylistModel): Job = viewModelScope.launch {
        playlistRepository.delete(playlist)
    }

    // This function fetches the playlist as an URI (file) and sends it to the playlist save function.
    fun playlistFetchFile(fileUri: Uri, name: String): Job = viewModelScope.launch {
        parsingFile.value = true
        // A null stream means the URI yielded no content, so an error is shown instead.
        val fileStream = context.contentResolver.openInputStream(fileUri)
        if (fileStream != null) {
            // The caller's flag is passed on so the save step clears the same flag it set. The
            // save runs in its own coroutine, so the flag stays true until the inserts finish.
            playlistSave(name, fileStream, parsingFile)
        } else {
            Toast.makeText(
                context,
                context.getString(R.string.playlist_file_error_invalid),
                Toast.LENGTH_SHORT
            ).show()
            parsingFile.value = false
        }
    }

    // This function calls the M3UParser and performs a bulk insert of channels on the channels table.
    private fun playlistSave(
        name: String,
        fileStream: InputStream,
        parsing: MutableLiveData<Boolean>
    ): Job = viewModelScope.launch {
        val result = M3UParser().parse(context, name, fileStream)
        // A null result means parsing failed. The flag is cleared so progress stops, and
        // playlistAdded stays false.
        if (result == null) {
            parsing.value = false
            return@launch
        }

        val channels = result.channels
        // The playlist row is inserted first so its returned ID can be stamped on every channel
        // before the bulk insert. Inserting channels earlier would leave them without a
        // playlistID.
        val playlistID = playlistRepository.insert(result)
        for (channel in channels) {
            channel.playlistID = playlistID
        }

        channelRepository.insert(channels)
        parsing.value = false
        // This is set only after both the playlist and its channels are stored.
        playlistAdded.value = true
    }

    // This function fetches a playlist file from the link provided and sends it to the playlist save function.
    fun playlistFetchURL(url: String, name: String): Job = viewModelScope.launch {
        parsingURL.value = true

        when (val result = apiRepository.playlist(context, url)) {
            is ApiResultModel.Success -> {
                val fileStream = result.value.byteStream()
                // parsingURL is passed so the save step clears the URL flag, not the file one.
                playlistSave(name, fileStream, parsingURL)
            }
            is ApiResultModel.Error -> {
                Toast.makeText(context, result.error, Toast.LENGTH_LONG).show()
                parsingURL.value = false
            }
        }
    }
}
