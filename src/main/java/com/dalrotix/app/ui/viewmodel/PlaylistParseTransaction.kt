/*
 * Runs PlaylistParseStore inside a Room transaction, so its deletes, chunked inserts and playlist
 * update commit together or roll back together if any step throws.
 */
package com.dalrotix.app.ui.viewmodel

import androidx.room.withTransaction
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.parser.M3UParseResult

internal suspend fun DalroTixViewModel.PlaylistParseTransaction(
        playlistId: String,
        parseResult: M3UParseResult,
        playlist: Playlist
    ) {
        db.withTransaction {
            PlaylistParseStore(
                playlistId = playlistId,
                parseResult = parseResult,
                playlist = playlist
            )
        }
    }
