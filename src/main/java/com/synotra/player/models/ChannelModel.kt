/*
 * Room entity for one channel, linked to its playlist through playlistID so that deleting or
 * rekeying a playlist cascades to its channels.
 */
package com.synotra.player.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on playlistID keeps cascade lookups from scanning the whole channels table.
 */
@Entity(
    tableName = "channels",
    foreignKeys = [
        ForeignKey(
            entity = PlaylistModel::class,
            parentColumns = ["_id"],
            childColumns = ["playlistID"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["playlistID"])]
)
/**
 * An _id of 0 lets Room generate the key on insert; playlistID must name an existing playlist row.
 */
data class ChannelModel(
    @PrimaryKey(autoGenerate = true) val _id: Long = 0,
    @ColumnInfo(name = "playlistID") var playlistID: Long = 0,
    @ColumnInfo(name = "name") var name: String = "",
    @ColumnInfo(name = "logo") var logo: String = "",
    @ColumnInfo(name = "language") var language: String = "",
    @ColumnInfo(name = "group") var group: String = "",
    @ColumnInfo(name = "url") var url: String = ""
)
