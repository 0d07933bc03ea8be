/*
 * Lists saved playlists with their name and a relative creation time. Deleting a row asks for
 * confirmation first and then hands the playlist to PlaylistViewModel.playlistDelete. The adapter
 * never removes a row by itself; the rows change only when updatePlaylist is given a new list.
 */
package com.synotra.player.adapter

import android.app.AlertDialog
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.synotra.player.R
import com.synotra.player.models.PlaylistModel
import com.synotra.player.viewmodels.PlaylistViewModel

import kotlinx.android.synthetic.main.row_playlist.view.*

class PlaylistAdapter(context: Context, val playlistViewModel: PlaylistViewModel) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>() {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var playlist: List<PlaylistModel> = listOf()

    inner class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(playlist: PlaylistModel){
            itemView.tvName.text = playlist.name

            // created is read as epoch milliseconds. The text is relative with second resolution,
            // such as "5 minutes ago", and switches to an absolute date with the time once more
            // than a week has passed.
            itemView.tvDate.text = DateUtils.getRelativeDateTimeString(itemView.context, playlist.created, DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME)

            itemView.ivDelete.setOnClickListener {
                // Only the positive button deletes. Cancel, a tap outside the dialog or the back
                // button simply dismiss it, because the dialog is cancelable.
                AlertDialog.Builder(itemView.context)
                    .setTitle("Delete ${playlist.name}")
                    .setMessage("Are you sure?")
                    .setCancelable(true)
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Delete") { _, _ ->
                        playlistViewModel.playlistDelete(playlist)
                    }
                    .show()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = layoutInflater.inflate(R.layout.row_playlist, parent, false)
        return PlaylistViewHolder(view)
    }

    override fun getItemCount(): Int = playlist.size

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        holder.bind(playlist[position])
    }

    internal fun updatePlaylist(playlist: List<PlaylistModel>) {
        // The given list is stored as it is, not copied, and the whole list is redrawn.
        this.playlist = playlist
        notifyDataSetChanged()
    }
}
