/*
 * Runs insertM3UContent in one Room transaction, so the playlist and all its batches commit or
 * roll back together.
 */
package com.dalrotix.app.ui.viewmodel

import androidx.room.withTransaction
import com.dalrotix.app.data.parser.M3UParseResult
import java.io.File

suspend fun DalroTixViewModel.addM3UFilePlaylistTransaction(id: String, name: String, file: File, parseResult: M3UParseResult) {
    db.withTransaction {
        insertM3UContent(id, name, file, parseResult)
    }
}
