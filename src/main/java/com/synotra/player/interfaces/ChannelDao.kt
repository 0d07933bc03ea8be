/*
 * Room access to the channels table: a live list of all channels ordered by id, and bulk
 * insertion.
 */
package com.synotra.player.interfaces

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.synotra.player.models.ChannelModel

@Dao
interface ChannelDao {
    @Query("SELECT * FROM channels ORDER BY _id")
    fun channels(): LiveData<List<ChannelModel>>

    /**
     * IGNORE skips rows whose key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(vararg channel: ChannelModel)
}
