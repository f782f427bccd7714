/*
 * Jumps the list to targetIdx with zero offset and ignores any exception.
 */
package com.dalrotix.app.util

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTargetItem(listState: LazyListState, targetIdx: Int) {
    try {
        listState.scrollToItem(targetIdx, 0)
    } catch (_: Throwable) {
    }
}
