/*
 * Room database holding the playlists and channels tables, built lazily once and shared through
 * getInstance, with one DAO per table.
 */
package com.synotra.player.databases

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.synotra.player.interfaces.ChannelDao
import com.synotra.player.interfaces.PlaylistDao
import com.synotra.player.models.ChannelModel
import com.synotra.player.models.PlaylistModel

@Database(entities = [PlaylistModel::class, ChannelModel::class], version = 1, exportSchema = false)
abstract class PlaylistDatabase : RoomDatabase() {

    companion object {
        @Volatile
        private var instance: PlaylistDatabase? = null

        fun getInstance(context: Context): PlaylistDatabase {
            // The volatile field is read without locking, then rechecked inside synchronized so
            // two threads can never both build a database; applicationContext keeps an Activity
            // from being held.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, PlaylistDatabase::class.java, "playlist_database.db").build()
                    .also { instance = it }
            }
        }
    }

    abstract fun playlistDao(): PlaylistDao
    abstract fun channelDao(): ChannelDao
}
