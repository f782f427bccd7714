/*
 * Passes the cached streams, the pair's second element, to the optional callback and logs anything
 * it throws.
 */
package com.dalrotix.app.util

import android.util.Log

/**
 * Reports cached streams to the progress callback.
 */
private suspend fun reportCachedProgress(
    onProgress: ((List<StreamSource>) -> Unit)?,
    cached: Pair<Long, List<StreamSource>>
) {
    try {
        onProgress?.invoke(cached.second)
    } catch (e: Exception) {
        Log.w("StreamResolver", "Error invoking onProgress on cache hit: ${e.message}")
    }
}
