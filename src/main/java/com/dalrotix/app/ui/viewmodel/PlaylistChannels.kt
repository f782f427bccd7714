/*
 * Builds one deduplicated channel list for a playlist, merging ordinary playlists when it has none
 * and then appending global ones, so earlier sources win duplicates.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType

/**
 * Каналы плейлиста; если он пуст — каналы всех M3U/Xtream плейлистов, кроме глобальных.
 * Затем добавляются каналы глобальных м3у. Дубликаты отсекаются по URL потока до «|».
 */
suspend fun DalroTixViewModel.playlistChannels(
    playlistId: String,
    allPlsForMerge: List<Playlist>,
    globalM3uPrefix: String,
    globalM3uIds: List<String>,
): List<LiveChannel> {
    val out = ArrayList<LiveChannel>()
    val seenKey = HashSet<String>()

    fun pushAll(list: List<LiveChannel>) {
        for (ch in list) {
            val k = ch.streamUrl.substringBefore("|")
            if (seenKey.add(k)) {
                out.add(ch)
            }
        }
    }
    val primaryRaw = loadChannelsPaged(playlistId)
    if (primaryRaw.isNotEmpty()) {
        pushAll(primaryRaw)
    } else {
        allPlsForMerge.forEach { m3u ->
            if ((m3u.type == PlaylistType.M3U || m3u.type == PlaylistType.XTREAM)) {
                if (!m3u.id.startsWith(globalM3uPrefix)) {
                    pushAll(loadChannelsPaged(m3u.id))
                }
            }
        }
    }
    // The selected id is skipped only when it already supplied channels, so an empty global
    // selection is loaded here.
    globalM3uIds.forEach { pid ->
        if (pid != playlistId || primaryRaw.isEmpty()) {
            pushAll(loadChannelsPaged(pid))
        }
    }
    return out
}
