/*
 * Room entity for a saved playlist; created defaults to the current time in epoch milliseconds
 * when the object is built.
 */
package com.synotra.player.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "playlists")
data class PlaylistModel(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var _id: Long = 0,
    @ColumnInfo(name = "name") var name: String = "",
    @ColumnInfo(name = "url") var url: String = "",
    @ColumnInfo(name = "epgUrl") var epgUrl: String = "",
    @ColumnInfo(name = "created") var created: Long = Date().time,
    @Ignore val channels: ArrayList<ChannelModel> = ArrayList(),
)
