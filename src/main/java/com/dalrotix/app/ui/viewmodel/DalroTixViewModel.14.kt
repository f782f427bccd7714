package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.MainActivity
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(
    application: Application,
    private val db: AppDatabase
) : AndroidViewModel(application) {

    fun recordPlaybackProgress(
        streamUrl: String,
        title: String,
        type: ContentType,
        position: Long,
        duration: Long,
        posterUrl: String?,
        category: String?,
        contentId: String?,
        seriesName: String? = null,
        seasonEpisode: String? = null
    ) {
        // URLs containing "***" and live content are never written to history, not even as
        // watched.
        if (streamUrl.contains("***") || type == ContentType.LIVE) return

        if (duration > 0) {
            val percent = position.toFloat() / duration.toFloat()
            val remaining = duration - position
            // An item counts as watched at 95%, or, when it runs over 3 minutes, once 3 minutes or
            // less remain. For example, duration 2,400,000 and position 2,230,000 leave 170,000,
            // so it is marked watched at about 93%.
            if (percent >= 0.95f || (duration > 180000L && remaining <= 180000L)) {
                markAsWatched(streamUrl, duration, contentId, title, type, posterUrl, category, seriesName, seasonEpisode)
                return
            }
        }

        // This check comes after the completion check, so a short item that reaches its end is
        // still marked watched.
        if (position < 5000L) return

        viewModelScope.launch(Dispatchers.IO) {
            // Matching runs in order: exact stream URL, then content id, then series name plus
            // episode (series only), then case-insensitive movie title. The fallback scans the
            // whole history list.
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
                ?: db.historyDao().getAllHistory().firstOrNull {
                    (contentId != null && it.contentId == contentId) ||
                    (type == ContentType.SERIES && !seriesName.isNullOrBlank() && !seasonEpisode.isNullOrBlank() &&
                     it.seriesName.equals(seriesName, ignoreCase = true) && it.seasonEpisode == seasonEpisode) ||
                    (type == ContentType.MOVIE && it.type == ContentType.MOVIE && it.title.equals(title, ignoreCase = true))
                }

            // Non-null new values replace stored ones and nulls keep the old ones. The URL is
            // overwritten so later lookups by URL find this row. Resuming a completed item clears
            // its completed flag.
            val history = existing?.copy(
                contentId = contentId ?: existing.contentId,
                title = title.ifBlank { existing.title },
                type = type,
                streamUrl = streamUrl,
                posterUrl = posterUrl ?: existing.posterUrl,
                category = category ?: existing.category,
                seriesName = seriesName ?: existing.seriesName,
                seasonEpisode = seasonEpisode ?: existing.seasonEpisode,
                watchedAt = System.currentTimeMillis(),
                positionMs = position,
                duration = duration,
                isCompleted = false
            ) ?: HistoryItem(
                id = "hist_${System.currentTimeMillis()}",
                contentId = contentId ?: streamUrl,
                title = title,
                type = type,
                streamUrl = streamUrl,
                posterUrl = posterUrl,
                category = category,
                seriesName = seriesName,
                seasonEpisode = seasonEpisode,
                watchedAt = System.currentTimeMillis(),
                positionMs = position,
                duration = duration,
                isCompleted = false
            )

            db.historyDao().insertHistory(history)

            // Refresh only while no player is active.
            if (!MainActivity.isPlayerActive) {
                withContext(Dispatchers.Main) { refreshData() }
            }
        }
    }

    /**
     * Only updates a row already stored under this exact URL. Progress for an unknown URL is
     * dropped.
     */
    fun updatePlaybackProgress(streamUrl: String, position: Long, duration: Long) {
        if (duration > 0) {
            val percent = position.toFloat() / duration.toFloat()
            val remaining = duration - position
            if (percent >= 0.95f || (duration > 180000L && remaining <= 180000L)) {
                // Only the URL is passed, so the watched lookup matches by URL alone. With no
                // match it creates a series entry with an empty title.
                markAsWatched(streamUrl, duration)
                return
            }
        }
        
        // Evitar guardar posiciones pequeñas (menos de 5 segundos) para no saturar el historial.
        if (position < 5000L) return

        viewModelScope.launch(Dispatchers.IO) {
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
            if (existing != null) {
                val updated = existing.copy(
                    positionMs = position,
                    duration = duration,
                    watchedAt = System.currentTimeMillis(),
                    isCompleted = false
                )
                db.historyDao().insertHistory(updated)
                if (!MainActivity.isPlayerActive) {
                    withContext(Dispatchers.Main) { refreshData() }
                }
            }
        }
    }

    fun markAsWatched(
        streamUrl: String,
        duration: Long = 0L,
        contentId: String? = null,
        title: String? = null,
        type: ContentType? = null,
        posterUrl: String? = null,
        category: String? = null,
        seriesName: String? = null,
        seasonEpisode: String? = null
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike the progress path, the series match here does not require the series type.
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
                ?: db.historyDao().getAllHistory().firstOrNull {
                    (contentId != null && it.contentId == contentId) ||
                    (!seriesName.isNullOrBlank() && !seasonEpisode.isNullOrBlank() &&
                     it.seriesName.equals(seriesName, ignoreCase = true) && it.seasonEpisode == seasonEpisode) ||
                    (type == ContentType.MOVIE && !title.isNullOrBlank() && it.type == ContentType.MOVIE &&
                     it.title.equals(title, ignoreCase = true))
                }

            // With no duration passed and no stored row, 100000 ms is used. Position is set equal
            // to duration so progress reads as complete.
            val finalDuration = if (duration > 0) duration else (existing?.duration ?: 100000L)

            if (existing != null) {
                val updated = existing.copy(
                    contentId = contentId ?: existing.contentId,
                    title = if (!title.isNullOrBlank()) title else existing.title,
                    type = type ?: existing.type,
                    streamUrl = if (streamUrl.isNotBlank()) streamUrl else existing.streamUrl,
                    posterUrl = posterUrl ?: existing.posterUrl,
                    category = category ?: existing.category,
                    seriesName = seriesName ?: existing.seriesName,
                    seasonEpisode = seasonEpisode ?: existing.seasonEpisode,
                    watchedAt = System.currentTimeMillis(),
                    positionMs = finalDuration,
                    duration = finalDuration,
                    isCompleted = true
                )
                db.historyDao().insertHistory(updated)
            } else {
                val history = HistoryItem(
                    contentId = contentId ?: streamUrl,
                    title = title ?: "",
                    type = type ?: ContentType.SERIES,
                    streamUrl = streamUrl,
                    posterUrl = posterUrl,
                    category = category,
                    seriesName = seriesName,
                    seasonEpisode = seasonEpisode,
                    watchedAt = System.currentTimeMillis(),
                    positionMs = finalDuration,
                    duration = finalDuration,
                    isCompleted = true
                )
                db.historyDao().insertHistory(history)
            }
            // Unlike the progress paths, this refresh and broadcast run even while a player is
            // active. The broadcast is limited to this app's own package.
            withContext(Dispatchers.Main) {
                refreshData()
                // Notify listeners that the history entry for this stream changed
                getApplication<Application>().sendBroadcast(
                    android.content.Intent(com.dalrotix.app.DalroTixApp.ACTION_HISTORY_CHANGED)
                        .setPackage(getApplication<Application>().packageName)
                        .putExtra(com.dalrotix.app.DalroTixApp.EXTRA_STREAM_URL, streamUrl)
                        .putExtra(com.dalrotix.app.DalroTixApp.EXTRA_CONTENT_ID, contentId)
                )
            }
        }
    }

}
