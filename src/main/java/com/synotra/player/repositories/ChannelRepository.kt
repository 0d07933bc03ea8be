/*
 * Exposes the channel table from ChannelDao as observable LiveData and bulk-inserts a list by
 * spreading it into the DAO's vararg insert.
 */
package com.synotra.player.repositories

import androidx.lifecycle.LiveData
import com.synotra.player.interfaces.ChannelDao
import com.synotra.player.models.ChannelModel

class ChannelRepository(private val channelDao: ChannelDao) {

	val channels: LiveData<List<ChannelModel>> = channelDao.channels()

	suspend fun insert(channels: List<ChannelModel>) = channelDao.insert(*channels.toTypedArray())

}
