package com.dalrotix.app.util

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

/** Défile de [clampedDelta] pour aligner l’entrée sur le pivot ; les erreurs d’animation sont ignorées. */
internal suspend fun TvContentFocusRegistryAlignEntryToPivot1(vList: LazyListState, clampedDelta: Float) {
    // Catching Throwable also swallows CancellationException, so an interrupted or cancelled
    // scroll returns normally instead of propagating.
    try {
        vList.animateScrollBy(
            clampedDelta,
            tween(
                durationMillis = 200,
                easing = NetflixVerticalEasing
            )
        )
    } catch (_: Throwable) { }
}
