package com.dalrotix.app.ui.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reports through [onResult] whether a content id is currently in the
 * favorites table. */
internal suspend fun DalroTixViewModel.checkFavorite(contentId: String, onResult: (Boolean) -> Unit) {
    // The DAO read runs on IO; onResult runs back on the caller's context.
    val exists = withContext(Dispatchers.IO) { findFavorite(contentId) }
    onResult(exists != null)
}
