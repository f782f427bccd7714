/*
 * Animates the list back by the first visible item's scroll offset over 180 ms so that item's top
 * meets the viewport top; any throwable is swallowed.
 */
package com.dalrotix.app.util

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToItemTop(vList: LazyListState) {
    try {
        val off = vList.firstVisibleItemScrollOffset
        vList.animateScrollBy(
            -off.toFloat(),
            tween(durationMillis = 180, easing = NetflixVerticalEasing)
        )
    } catch (_: Throwable) {}
}
