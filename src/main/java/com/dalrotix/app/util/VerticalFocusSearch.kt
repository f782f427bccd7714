/*
 * Moves focus one step up or down by starting an animated scroll by step. On each frame, for at
 * most 28 frames or until the scroll ends, it asks the registry for the best vertical candidate
 * around the current entry's window bounds. The first candidate that takes focus is marked to skip
 * its next pivot alignment and is then aligned explicitly. If none takes focus, fallbacks run only
 * once the entry has detached.
 */
package com.dalrotix.app.util

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Directions haut/bas : scroll aligné puis scan géométrique par frame. */
internal suspend fun CoroutineScope.verticalFocusSearch(
    entry: TvContentFocusRegistry.RegisteredEntry,
    isUp: Boolean,
    vpBounds: Rect?,
    registry: TvContentFocusRegistry,
    centerXTop: Float,
    scope: CoroutineScope,
    density: Float,
    vList: LazyListState,
    step: Float
) {
    var moved = false
    val animJob = launch {
        try {
            vList.animateScrollBy(step, tween(220, easing = NetflixVerticalEasing))
        } catch (_: Throwable) {}
    }
    var frames = 0
    while (true) {
        withFrameNanos { }
        val bounds = try {
            entry.coordsProvider.invoke()?.takeIf { it.isAttached }?.boundsInWindow()
        } catch (_: Throwable) { null }

        // When the entry is off the window, the reference band sits beyond the viewport edge
        // opposite the travel direction; for up, it runs from the viewport bottom to 10000.
        val searchTop = bounds?.top
            ?: (if (isUp) (vpBounds?.bottom ?: 10000f) else -10000f)
        val searchBottom = bounds?.bottom
            ?: (if (isUp) 10000f else (vpBounds?.top ?: -10000f))
        val centerX = bounds?.center?.x ?: centerXTop
        val refY = bounds?.center?.y
            ?: (if (isUp) (vpBounds?.bottom ?: 10000f) else (vpBounds?.top ?: -10000f))

        val cand = registry.findBestVerticalCandidate(
            excludedTracker = entry.rowTracker,
            excludedRequester = entry.requester,
            refCenterX = centerX,
            refCenterY = refY,
            refTop = searchTop,
            refBottom = searchBottom,
            isUp = isUp
        )
        if (cand != null) {
            // Stops the step scroll before focusing, because alignment to the pivot is then done
            // explicitly below.
            animJob.cancel()
            registry.suppressPivotAlignOnceForRequester = cand
            moved = try { cand.requestFocus(); true } catch (_: Throwable) { false }
            if (moved) {
                registry.alignEntryToPivot(
                    requester = cand,
                    coroutineScope = scope,
                    densityPxPerDp = density
                )
                break
            }
        }
        // Si non trouvé on avance à la prochaine frame.
        // Arrêt anticipé : l'animation est terminée et aucun candidat n'a été trouvé.
        if (!animJob.isActive) break
        if (++frames >= 28) break
    }

    if (!moved) {
        val stillPreRegistered = try {
            entry.coordsProvider.invoke()?.takeIf { it.isAttached } != null
        } catch (_: Throwable) { false }
        // If the entry is still attached, no fallback runs and focus stays where it was.
        if (stillPreRegistered) return

        // Near the list top, when a hero is expected, up tries the hero first and then the topmost
        // visible candidate. It falls to the top navigation only if the list cannot scroll back.
        if (isUp && registry.expectTopHero && vList.firstVisibleItemIndex <= 1) {
            val top = registry.topHeroRequester
            val heroMoved = top != null && run {
                registry.suppressPivotAlignOnceForRequester = top
                try { top.requestFocus(); true } catch (_: Throwable) { false }
            }
            if (!heroMoved && !registry.requestTopmostVisibleCandidate(entry.requester)) {
                if (!vList.canScrollBackward) registry.onRequestTopNavFocus?.invoke()
            }
        } else {
            // Otherwise the edge candidate in the travel direction is tried. Only an upward
            // failure at the list top reaches the top navigation.
            val ok = if (isUp) {
                registry.requestTopmostVisibleCandidate(entry.requester)
            } else {
                registry.requestBottommostVisibleCandidate(entry.requester)
            }
            if (!ok && isUp && !vList.canScrollBackward) {
                registry.onRequestTopNavFocus?.invoke()
            }
        }
    }
}
