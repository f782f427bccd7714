/*
 * Runs insertM3UPlaylistData inside one Room transaction, so the playlist row and all its batched
 * content inserts either commit together or roll back together if any insert throws.
 */
package com.dalrotix.app.ui.viewmodel

import androidx.room.withTransaction
import com.dalrotix.app.data.parser.M3UParseResult

/** Persiste o resultado do parse M3U em uma transação. */
internal suspend fun DalroTixViewModel.addM3UPlaylistTransaction(
    playlistId: String,
    name: String,
    m3uUrl: String,
    parseResult: M3UParseResult
) {
    db.withTransaction {
        insertM3UPlaylistData(
            playlistId = playlistId,
            name = name,
            m3uUrl = m3uUrl,
            parseResult = parseResult
        )
    }
}
