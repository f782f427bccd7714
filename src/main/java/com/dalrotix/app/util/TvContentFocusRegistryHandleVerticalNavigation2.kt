package com.dalrotix.app.util

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/** Anchor-stable aligns: we wait up to [maxWaitFrames] frames for the target to fall inside tolerance, then request focus. */
internal suspend fun CoroutineScope.TvContentFocusRegistryHandleVerticalNavigation2(
    maxWaitFrames: Int,
    registry: TvContentFocusRegistry,
    targetEntry: TvContentFocusRegistry.RegisteredEntry,
    densityPxPerDp: Float,
    anchorBandTolerance: Float,
    clampedDelta: Float,
    vList: LazyListState,
    targetRequester: FocusRequester,
    verticalScrollDuration: Int
) {
    // The scroll runs as a child job so the loop below can focus the target once it is aligned,
    // before the animation ends.
    val job = launch {
        try {
            // A top hero scrolls back to item 0 at offset 0 unless the list is already there;
            // other targets scroll by clampedDelta.
            if (!targetEntry.isTopHero || (vList.firstVisibleItemIndex <= 0 && vList.firstVisibleItemScrollOffset <= 0)) {
                vList.animateScrollBy(
                    clampedDelta,
                    tween(verticalScrollDuration, easing = NetflixVerticalEasing)
                )
            } else {
                vList.animateScrollToItem(0, 0)
            }
        } catch (_: Throwable) { }
    }

    // On attend que l’alignement vertical soit suffisant, dans une limite d’images.
    var frame = 0
    var wasCancelled = false
    var focusRequested = false
    // For example, maxWaitFrames = 10 checks frames 0, 2, 4, 6 and 8.
    while (frame < maxWaitFrames) {
        withFrameNanos { _ -> }
        // Vérifié une image sur deux, ou dès que le défilement est terminé.
        if (frame % 2 == 0 || !job.isActive) {
            // A null delta never counts as aligned; only the scroll job ending then stops the
            // wait.
            val delta = registry.computePivotDeltaY(targetEntry, densityPxPerDp)
            val withinTolerance = delta != null && abs(delta) <= anchorBandTolerance
            val reachedEnd = delta != null &&
                    ((clampedDelta > 0f && !vList.canScrollForward) ||
                            (clampedDelta < 0f && !vList.canScrollBackward))
            if (withinTolerance || reachedEnd || !job.isActive) {
                // Set before requestFocus so it is already in place when focus arrives.
                registry.suppressPivotAlignOnceForRequester = targetRequester
                try {
                    targetRequester.requestFocus()
                    focusRequested = true
                } catch (_: Throwable) {}
                break
            }
        }
        frame++
    }

    // Délai écoulé ou échec de la demande : on demande le focus une nouvelle fois.
    if (!focusRequested && !wasCancelled) {
        registry.suppressPivotAlignOnceForRequester = targetRequester
        try { targetRequester.requestFocus() } catch (_: Throwable) {}
    }

    // Identity check: cleared only if no newer request has replaced this one.
    if (registry.pendingVerticalTargetRequester === targetRequester) {
        registry.pendingVerticalTargetRequester = null
    }
}
