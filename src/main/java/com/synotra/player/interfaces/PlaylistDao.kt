/*
 * Room access to the playlists table: an observable list ordered by _id, plus suspend insert,
 * delete and count.
 */
package com.synotra.player.interfaces

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.synotra.player.models.PlaylistModel

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlists ORDER BY _id")
    fun playlist(): LiveData<List<PlaylistModel>>

    /**
     * On a conflicting row the insert is skipped and Room returns -1 instead of a new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(playlist: PlaylistModel): Long

    @Delete
    suspend fun delete(playlist: PlaylistModel)

    @Query("SELECT count(*) FROM playlists")
    suspend fun count(): Int
}
