package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    // ---- Database ----
    private val db = AppDatabase.getInstance(application)

    // ---- User Data ----
    private val playlists      = mutableStateListOf<Playlist>()

    fun getMovieDetailsOnDemand(movie: MovieItem, onLoaded: (MovieItem) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { loadMovieDetails(movie, this@DalroTixViewModel, onLoaded) }
    }

    fun isFavorite(contentId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch { checkFavorite(onResult, this@DalroTixViewModel, contentId) }
    }

    suspend fun refreshPlaylists() {
        val pl = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
        // Replaces the list contents only after the database read has finished.
        playlists.clear(); playlists.addAll(pl)
        // Passes the freshly loaded list rather than relying on the default, so addon discovery
        // sees exactly what was just read.
        refreshUserAddonCatalogs(pl)
    }

    fun refreshUserAddonCatalogs(
        sourcePlaylists: List<Playlist> = playlists.toList(),
        forceRefresh: Boolean = false
    ) {
        viewModelScope.launch {
            setLoadingUserAddons(true)
            try {
                val discovered = UserAddonCatalogRepository.discoverUserAddonCatalogs(
                    sourcePlaylists,
                    forceRefresh
                )
                // Old bundles are only dropped after discovery returns; if it throws, the previous
                // bundles stay in place.
                userAddonBundles.clear()
                userAddonBundles.addAll(discovered)
            } catch (e: Exception) {
                Log.w("DalroTixViewModel", "Error refreshing user addon catalogs: ${e.message}")
            } finally {
                // Runs on success and failure alike, so the loading flag is always reset.
                setLoadingUserAddons(false)
            }
        }
    }

    private suspend fun refreshFavorites() {
        val allFavs = withContext(Dispatchers.IO) { db.favoriteDao().getAllFavorites() }
        withContext(Dispatchers.Main) { applyFavoritesOnMain(this@DalroTixViewModel, allFavs) }
    }

    suspend fun refreshHistory() {
        // Live channels are left out of the history list
        val all = withContext(Dispatchers.IO) {
            db.historyDao().getAllHistory().filter { it.type != ContentType.LIVE }
        }
        val contWatch = withContext(Dispatchers.IO) { loadContinueWatching(this@DalroTixViewModel) }
        withContext(Dispatchers.Main) { applyHistoryOnMain(this@DalroTixViewModel, all, contWatch) }
    }

    fun clearError() = setErrorMessage(null)

}
