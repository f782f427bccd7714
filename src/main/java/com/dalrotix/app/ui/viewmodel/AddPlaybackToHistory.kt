package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem

/** Grava ou atualiza o item de histórico para a sessão de reprodução. */
internal suspend fun DalroTixViewModel.savePlaybackToHistory(
    streamUrl: String,
    title: String,
    type: ContentType,
    posterUrl: String?,
    category: String?
) {
    val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
    val current = existing
    // Reusing the existing id and progress keeps the resume position when a stream is replayed. A
    // null poster or category keeps the earlier value.
    val historyItem = HistoryItem(
        id = current?.id ?: "hist_${System.currentTimeMillis()}",
        contentId = streamUrl,
        title = title,
        type = type,
        streamUrl = streamUrl,
        posterUrl = posterUrl ?: current?.posterUrl,
        category = category ?: current?.category,
        playedAt = System.currentTimeMillis(),
        playbackPosition = current?.playbackPosition ?: 0L,
        duration = current?.duration ?: 0L,
        isWatched = current?.isWatched ?: false
    )
    
    // Evitar duplicatas excluindo o histórico anterior da mesma URL de stream
    db.historyDao().deleteHistoryByStreamUrl(streamUrl)
    // Deleting by stream URL first leaves at most one row per URL, with playedAt set to now.
    db.historyDao().insertHistory(historyItem)
}
