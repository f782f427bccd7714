package com.dalrotix.app.util

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

/** Ramène le premier élément visible à un décalage nul par un court défilement animé. */
internal suspend fun TvContentFocusRegistryHandleVerticalNavigation1(vList: LazyListState) {
    try {
        // Scrolling by the negated offset (offset 48 px gives -48f) leaves the first visible item
        // at offset zero.
        vList.animateScrollBy(
            value = -vList.firstVisibleItemScrollOffset.toFloat(),
            animationSpec = tween(
                durationMillis = 160,
                easing = NetflixVerticalEasing
            )
        )
    } catch (_: Throwable) { }
}
