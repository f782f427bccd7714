/*
 * Animates the list back to its top, item zero at offset zero, swallowing any thrown failure.
 */
package com.dalrotix.app.util

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun TvContentFocusRegistryHandleVerticalNavigation3ScrollRunner1(vList: LazyListState) {
    try { vList.animateScrollToItem(0, 0) } catch (_: Throwable) { }
}
