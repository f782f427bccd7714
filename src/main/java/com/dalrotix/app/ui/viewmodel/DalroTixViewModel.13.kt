package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    // ── Favorites ──────────────────────────────────────────────────────────

    fun toggleFavoriteChannel(channel: LiveChannel) {
        viewModelScope.launch {
            // A favorite matches on both itemId and contentType, so the same id saved as a
            // channel, series and movie gives three separate favorites.
            val existing = withContext(Dispatchers.IO) {
                db.favoriteDao().getAllFavorites().find { it.itemId == channel.id && it.contentType == ContentType.LIVE }
            }
            withContext(Dispatchers.IO) {
                // Toggle: an existing match is deleted; otherwise a new favorite is inserted from
                // the channel's fields.
                if (existing != null) db.favoriteDao().deleteFavoriteByContentId(existing.contentId)
                else db.favoriteDao().insertFavorite(
                    FavoriteItem(itemId = channel.id, contentType = ContentType.LIVE, title = channel.name, posterUrl = channel.iconUrl, category = channel.category)
                )
            }
            // Runs after the IO block returns, so the refreshed list includes this change.
            refreshFavorites()
        }
    }

    fun toggleFavoriteSeries(series: SeriesItem) {
        viewModelScope.launch {
            val existing = withContext(Dispatchers.IO) {
                db.favoriteDao().getAllFavorites().find { it.itemId == series.id && it.contentType == ContentType.SERIES }
            }
            withContext(Dispatchers.IO) {
                if (existing != null) db.favoriteDao().deleteFavoriteByContentId(existing.contentId)
                else db.favoriteDao().insertFavorite(
                    FavoriteItem(itemId = series.id, contentType = ContentType.SERIES, title = series.name, posterUrl = series.coverUrl, category = series.category)
                )
            }
            refreshFavorites()
        }
    }

    fun toggleFavoriteMovie(movie: MovieItem) {
        viewModelScope.launch {
            val existing = withContext(Dispatchers.IO) {
                db.favoriteDao().getAllFavorites().find { it.itemId == movie.id && it.contentType == ContentType.MOVIE }
            }
            withContext(Dispatchers.IO) {
                if (existing != null) db.favoriteDao().deleteFavoriteByContentId(existing.contentId)
                else db.favoriteDao().insertFavorite(
                    FavoriteItem(itemId = movie.id, contentType = ContentType.MOVIE, title = movie.name, posterUrl = movie.coverUrl, category = movie.category)
                )
            }
            refreshFavorites()
        }
    }

    fun removeFavorite(favorite: FavoriteItem) {
        viewModelScope.launch {
            // Deletes by the given item's contentId, with no lookup first.
            withContext(Dispatchers.IO) { db.favoriteDao().deleteFavoriteByContentId(favorite.contentId) }
            refreshFavorites()
        }
    }

    // ── History ────────────────────────────────────────────────────────────

    fun addPlaybackToHistory(
        streamUrl: String, title: String, type: ContentType,
        posterUrl: String? = null, category: String? = null
    ) {
        // Live content and any URL containing "***" are never recorded, and the check returns
        // before any coroutine starts.
        if (streamUrl.contains("***") || type == ContentType.LIVE) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Only the 200 entries from getLastN are searched for the URL, so an older match
                // gets a new row instead of an update.
                db.historyDao().let { dao ->
                    val existing = dao.getLastN(200).find { it.streamUrl == streamUrl }
                    // A repeat play only moves watchedAt forward; the stored title, poster and
                    // category stay as they were.
                    if (existing != null) dao.insertHistory(existing.copy(watchedAt = System.currentTimeMillis()))
                    else dao.insertHistory(HistoryEntity(
                        itemId = "play_${System.currentTimeMillis()}",
                        title = title, category = category, posterUrl = posterUrl,
                        streamUrl = streamUrl, contentType = type
                    ))
                }
            }
            refreshHistory()
        }
    }
}
