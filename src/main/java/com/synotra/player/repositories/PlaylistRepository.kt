/*
 * Thin layer over PlaylistDao: the playlist LiveData is fetched once when the repository is built,
 * while count, insert and delete are suspend calls passed straight to the DAO.
 */
package com.synotra.player.repositories

import androidx.lifecycle.LiveData
import com.synotra.player.interfaces.PlaylistDao
import com.synotra.player.models.PlaylistModel

class PlaylistRepository(private val playlistDao: PlaylistDao) {

	val playlist: LiveData<List<PlaylistModel>> = playlistDao.playlist()


	suspend fun count() = playlistDao.count()

	suspend fun insert(playlist: PlaylistModel) = playlistDao.insert(playlist)

	suspend fun delete(playlist: PlaylistModel) = playlistDao.delete(playlist)

}
