/*
 * Keeps a registry of focusable content items on a TV screen and decides where Up/Down keys send
 * focus and how far the outer vertical list scrolls. Composables register each item with its
 * FocusRequester, an optional row tracker and a coordinates provider that is read at measurement
 * time. onItemFocused records the last focused item and active row, and unregister clears fields
 * that still point at a removed requester. handleVerticalNavigation measures the focused item,
 * picks a target through findBestVerticalCandidate and either focuses it directly or launches a
 * scroll job whose target waits in pendingVerticalTargetRequester. computePivotDeltaY converts an
 * entry's bounds into a scroll delta, and requestFocusIntoContent walks an ordered fallback chain
 * when focus enters the pane; each new scroll job cancels the previous one.
 */
package com.dalrotix.app.util

import android.os.SystemClock
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionInWindow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TvContentFocusRegistry {

    /**
     * One registered item; coordsProvider is called at every measurement, so it reports the item's
     * current layout coordinates, or null when it has none. itemIndex defaults to -1 and is not
     * read anywhere in this class.
     */
    class RegisteredEntry(
        val requester: FocusRequester,
        val rowTracker: StremioRowFocusTracker?,
        val itemIndex: Int,
        val isTopHero: Boolean,
        val coordsProvider: () -> LayoutCoordinates?
    )

    /**
     * Keyed by requester, so registering the same requester again replaces its entry but keeps its
     * original insertion position; iteration order decides ties in findBestVerticalCandidate,
     * because only a strictly lower score replaces the current best.
     */
    val entries = linkedMapOf<FocusRequester, RegisteredEntry>()
    /**
     * Set only for requesters that are registered at the moment they gain focus; unregister clears
     * it.
     */
    private var lastFocusedRequester: FocusRequester? = null
    /** True after any content item gained focus at least once. */
    var hasAssignedInitialFocus: Boolean = false
    /**
     * Compose state so readers recompose; onItemFocused stores only trackers whose rowListState is
     * non-null, and step 3 of requestFocusIntoContent reads it.
     */
    val activeRowTracker = mutableStateOf<StremioRowFocusTracker?>(null)
    /**
     * The most recent entry registered as a hero; a later hero registration overwrites it, and
     * only unregister clears it.
     */
    var topHeroRequester: FocusRequester? = null
    /**
     * When null, alignEntryToPivot does nothing, and vertical navigation moves focus without
     * scrolling.
     */
    var outerVerticalListState: LazyListState? = null
    var isSidebarFocused: Boolean = false

    /** Moves focus to the top navigation; returns whether it took focus. */
    var onRequestTopNavFocus: (() -> Boolean)? = null

    /**
     * When this is null, detached or throwing, computePivotDeltaY returns null and the Up
     * hero-zone hand-off is skipped.
     */
    var verticalViewportCoordsProvider: (() -> LayoutCoordinates?)? = null

    /** Tracks vertical navigation initiated by the user. */
    var userHasNavigatedContent: Boolean = false

    /** True when a top hero entry is expected; Up navigation then prefers it. */
    var expectTopHero: Boolean = false

    /** Target of an in-flight vertical scroll; used as the origin for further steps while it runs. */
    var pendingVerticalTargetRequester: FocusRequester? = null

    /** While set, [alignEntryToPivot] is skipped once for this requester. */
    var suppressPivotAlignOnceForRequester: FocusRequester? = null

    /**
     * Single slot for the current scroll coroutine; every launch here cancels the previous job
     * first, and handleVerticalNavigation checks isActive to decide whether the pending target is
     * still the navigation origin.
     */
    private var activeVerticalScrollJob: Job? = null

    /** Throttles key-repeat vertical navigation. */
    private var lastVerticalStepMs: Long = 0L
    /** Caps focus redirects to two per 320 ms window. */
    private var focusRedirectWindowStartMs: Long = 0L
    private var focusRedirectWindowCount: Int = 0

    /**
     * Grants a redirect and reports whether one was allowed. A call more than 320 ms after the
     * window start opens a new window with count 1; inside the window a second call raises the
     * count to 2 and any later call returns false. Example: calls at 0, 100 and 200 ms give true,
     * true, false, and a call at 400 ms opens a new window and returns true.
     */
    internal fun tryConsumeRedirectBudget(): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - focusRedirectWindowStartMs > 320L) {
            focusRedirectWindowStartMs = now
            focusRedirectWindowCount = 1
            return true
        }
        if (focusRedirectWindowCount >= 2) return false
        focusRedirectWindowCount++
        return true
    }

    /**
     * Adds or replaces the entry for requester. Registering a non-hero never clears
     * topHeroRequester.
     */
    fun register(
        requester: FocusRequester,
        rowTracker: StremioRowFocusTracker? = null,
        itemIndex: Int = -1,
        isTopHero: Boolean = false,
        coordsProvider: () -> LayoutCoordinates?
    ) {
        entries[requester] = RegisteredEntry(requester, rowTracker, itemIndex, isTopHero, coordsProvider)
        if (isTopHero) {
            topHeroRequester = requester
        }
    }

    /**
     * Clears each reference field that could still point at the removed item, so later focus
     * attempts skip it; activeRowTracker and suppressPivotAlignOnceForRequester are left as they
     * are.
     */
    fun unregister(requester: FocusRequester) {
        entries.remove(requester)
        if (lastFocusedRequester == requester) lastFocusedRequester = null
        if (topHeroRequester == requester) topHeroRequester = null
        if (pendingVerticalTargetRequester == requester) pendingVerticalTargetRequester = null
    }

    /** Call when a content item gains focus. */
    fun onItemFocused(requester: FocusRequester, rowTracker: StremioRowFocusTracker? = null) {
        // Set even for unregistered requesters; ensureInitialActiveRow reads it to stop swapping
        // the primed row.
        hasAssignedInitialFocus = true
        if (entries.containsKey(requester)) {
            lastFocusedRequester = requester
        }
        // A null tracker, or one without a rowListState, clears the active row.
        activeRowTracker.value = rowTracker?.takeIf { it.rowListState != null }
    }

    /** Before any [onItemFocused] runs (e.g. mount), prime active row so Down/Up uses the right tracker. */
    fun ensureInitialActiveRow(rowTracker: StremioRowFocusTracker) {
        // Priming is skipped whenever a hero is expected or already registered.
        if (expectTopHero || topHeroRequester != null) return
        if (activeRowTracker.value == null && rowTracker.rowListState != null) {
            activeRowTracker.value = rowTracker
            return
        }
        val cur = activeRowTracker.value ?: return
        // After a row is primed, an expandable-card row replaces a plain one, but only until some
        // item has gained focus; a row of the same kind never replaces the primed one.
        if (!cur.isExpandableCardRow && rowTracker.isExpandableCardRow && !hasAssignedInitialFocus) {
            activeRowTracker.value = rowTracker
        }
    }

    /** Bounds of the vertical content viewport in window space. */
    private fun getViewportBounds(): Rect? = runCatching {
        // Any exception from the provider or from measuring gives null, the same result as a
        // missing or detached viewport.
        verticalViewportCoordsProvider?.invoke()?.takeIf { it.isAttached }?.boundsInWindow()
    }.getOrNull()

    /**
     * Flagged heroes always count. An item without a row tracker counts only while the outer list
     * shows item 0 first and its top lies above 78% of the viewport height. Example: with viewport
     * top 0 and height 1000, the cutoff is 780 px, so an untracked item whose top is at 700 counts
     * and one at 800 does not.
     */
    private fun isEntryTopHeroOrHeader(entry: RegisteredEntry, vpBounds: Rect): Boolean {
        if (entry.isTopHero) return true
        // If it has no rowTracker, it's either the hero or the header/search bar.
        if (entry.rowTracker != null) return false
        
        // Without an outer list or measurable coordinates the entry is treated as ordinary
        // content.
        val outer = outerVerticalListState ?: return false
        val coords = runCatching { entry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull() ?: return false
        val b = runCatching { coords.boundsInWindow() }.getOrNull() ?: return false
        
        // Header items are visible in outer list item 0 and intersect the top of the viewport
        return outer.firstVisibleItemIndex == 0 && b.top < (vpBounds.top + vpBounds.height * 0.78f)
    }

    /**
     * Delta to scroll the outer [LazyListState] so the focused card (or its horizontal row)
     * lands at the pivot near the top of the viewport.
     */
    fun computePivotDeltaY(
        entry: RegisteredEntry,
        densityPxPerDp: Float
    ): Float? {
        // Returns null when the viewport or the card cannot be measured. A positive result means
        // the target sits below the pivot and the list must scroll forward; callers check
        // canScrollForward or canScrollBackward against that sign.
        val vpBounds = getViewportBounds() ?: return null

        val cardCoords = runCatching { entry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull() ?: return null
        val cardBounds = runCatching { cardCoords.boundsInWindow() }.getOrNull() ?: return null

        var rowBounds: Rect? = null
        
        // With a row tracker, look up to five ancestors for one wider than the card (the horizontal row)
        if (entry.rowTracker != null) {
            try {
                // Walks at most five attached ancestors; the first one wider than the card by more
                // than 8dp is taken as the row, and its top and bottom replace the card's. Example
                // at density 2: a 300 px card needs an ancestor wider than 316 px.
                var p: LayoutCoordinates? = cardCoords.parentLayoutCoordinates
                var d = 0
                while (p != null && d < 5 && p.isAttached) {
                    if (p.size.width > cardCoords.size.width + (8f * densityPxPerDp).toInt()) {
                        rowBounds = p.boundsInWindow()
                        break
                    }
                    p = p.parentLayoutCoordinates
                    d++
                }
            } catch (e: Throwable) {
                // Fall back to the card bounds
            }
        }

        val extraTopDp = if (entry.rowTracker != null) {
            // Rows get slightly more headroom above them.
            34f
        } else {
            32f
        }

        val targetTop = rowBounds?.top ?: cardBounds.top
        val targetBottom = rowBounds?.bottom ?: cardBounds.bottom
        
        // Reference line sits 34dp (row) or 32dp (card) above the target, so that headroom stays
        // above it once it reaches the pivot.
        val refY = targetTop - extraTopDp * densityPxPerDp
        
        val vpHeight = vpBounds.height.coerceAtLeast(1f)
        val f = 0.135f // Pivot sits 13.5% down the viewport, clamped to 60..102dp
        // Example: a 1080 px viewport at density 2 gives 145.8 px, inside the 120..204 px clamp,
        // so the pivot line is 145.8 px below the viewport top.
        val minY = vpBounds.top + (vpHeight * f).coerceIn(60f * densityPxPerDp, 102f * densityPxPerDp)
        // Distance that moves refY onto the pivot line; positive when the target lies below it.
        val dy = refY - minY

        val isItemTopHero = isEntryTopHeroOrHeader(entry, vpBounds)
        if (isItemTopHero) {
            val outer = outerVerticalListState
            // Past item 0 the delta is the card's offset from the viewport top but never smaller
            // in magnitude than 180dp backward; at density 2 a card 100 px below the top still
            // gives -360 px.
            if (outer != null && outer.firstVisibleItemIndex > 0) {
                // Hero scrolled away: scroll back by at least 180dp
                return (cardBounds.top - vpBounds.top).coerceAtMost(-180f * densityPxPerDp)
            }
            // Only scroll back when the list is more than 4px off the top.
            val currentOff = outer?.firstVisibleItemScrollOffset?.toFloat() ?: 0f
            return if (currentOff > 4f) -currentOff else 0f
        }

        val maxVpBottom = vpBounds.bottom
        val marginY = 16f * densityPxPerDp

        // Where the target's bottom would land after shifting by dy; if that enters the bottom
        // 16dp margin the delta grows to keep the bottom clear. Example: viewport bottom 1000,
        // margin 32 px and a shifted bottom of 1010 give dy + 42. For a target taller than the
        // space below the pivot, this pushes its top above the pivot line.
        val itemBottomAfterShift = targetBottom - dy
        
        return if (itemBottomAfterShift > maxVpBottom - marginY) {
            dy + (itemBottomAfterShift - (maxVpBottom - marginY))
        } else {
            dy
        }
    }

    /** Align content vertical list to the focused card pivot (sidebar ↔ content ladder). */
    fun alignEntryToPivot(
        requester: FocusRequester,
        coroutineScope: CoroutineScope,
        densityPxPerDp: Float
    ) {
        // Skip if explicitly suppressed (e.g. during a fresh refocus/top-hero pass)
        if (suppressPivotAlignOnceForRequester == requester) {
            // One-shot: the flag is cleared here, so the next call for the same requester aligns
            // normally.
            suppressPivotAlignOnceForRequester = null
            return
        }

        val outer = outerVerticalListState ?: return
        val entry = entries[requester] ?: return
        val dy = computePivotDeltaY(entry, densityPxPerDp) ?: return
        
        // Already aligned within 6dp
        if (kotlin.math.abs(dy) < densityPxPerDp * 6f) return

        // A delta toward an edge the list cannot scroll past becomes zero instead of being partly
        // applied, and the 4 px check below then drops it.
        val clamped = when {
            dy < 0 && !outer.canScrollBackward -> 0f
            dy > 0 && !outer.canScrollForward -> 0f
            else -> dy
        }
        
        if (kotlin.math.abs(clamped) < 4f) return

        // Cancel any pending alignment before starting
        activeVerticalScrollJob?.cancel()
        activeVerticalScrollJob = coroutineScope.launch {
            TvContentFocusRegistryAlignEntryToPivot1(outer, clamped)
        }
    }

    /**
     * Handles one Up or Down key from a content item and returns whether the key was consumed. In
     * order it tries the hero-zone hand-off to the top nav, a geometric candidate outside the
     * current row, top-edge fallbacks to the hero or top nav, and finally a stepped scroll with
     * focus search. False comes from an unmeasurable entry, a direct focus request that throws, or
     * having neither a candidate nor an outer list.
     */
    fun handleVerticalNavigation(
        fromRequester: FocusRequester,
        isUp: Boolean,
        coroutineScope: CoroutineScope,
        densityPxPerDp: Float,
        isRepeat: Boolean = false
    ): Boolean {
        userHasNavigatedContent = true
        val t = SystemClock.uptimeMillis()
        // Example: repeats at 0, 60 and 130 ms run the steps at 0 and 130; the one at 60 ms is
        // swallowed and still reports true, and the timer is not reset by it.
        if (isRepeat && t - lastVerticalStepMs < 115L) return true
        lastVerticalStepMs = t

        // Use focused entry if available, otherwise fallback to who was hit by the key event
        val focusedFR = activeVerticalScrollJob?.takeIf { it.isActive }?.let { pendingVerticalTargetRequester }?.takeIf { entries.containsKey(it) } ?: fromRequester
        val entry = entries[focusedFR] ?: entries[fromRequester] ?: return false
        val coords = runCatching { entry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull() ?: return false
        val focusedBounds = runCatching { coords.boundsInWindow() }.getOrNull() ?: return false
        // Zero-size bounds mean the item has no usable layout, so no geometric comparison is
        // possible.
        if (focusedBounds.width <= 0f || focusedBounds.height <= 0f) return false

        val outer = outerVerticalListState
        val viewportBounds = getViewportBounds()
        val isTopHeroZone = isUp && viewportBounds != null &&
            (entry.isTopHero || isEntryTopHeroOrHeader(entry, viewportBounds))

        val topHeroLike = isTopHeroZone
        if (topHeroLike) {
            pendingVerticalTargetRequester = null
            // The scroll helper is launched only when the first visible item is not exactly at its
            // top; focus goes to the top nav either way.
            if (outer != null && outer.firstVisibleItemScrollOffset > 0) {
                activeVerticalScrollJob?.cancel()
                activeVerticalScrollJob = coroutineScope.launch { TvContentFocusRegistryHandleVerticalNavigation1(outer) }
            }
            // Hand focus to the top nav; consume the key when no handler is set
            return onRequestTopNavFocus?.invoke() ?: true
        }

        // Excluding the current row's tracker makes Up/Down always leave the row; untracked items
        // exclude only themselves.
        val best = findBestVerticalCandidate(
            excludedTracker = entry.rowTracker,
            excludedRequester = entry.requester,
            refCenterX = focusedBounds.center.x,
            refCenterY = focusedBounds.center.y,
            refTop = focusedBounds.top,
            refBottom = focusedBounds.bottom,
            isUp = isUp
        )

        if (best != null) {
            val targetEntry = entries[best]
            // The target's pivot delta is measured from its position before focus moves.
            val targetDy = if (outer != null && targetEntry != null) {
                computePivotDeltaY(targetEntry, densityPxPerDp)
            } else null
            
            val effectiveDy = targetDy ?: 0f
            // Deltas toward an edge the list cannot pass become zero, which sends the step down
            // the direct-focus path below.
            val clippedDy = if (outer != null) {
                when {
                    effectiveDy < 0 && !outer.canScrollBackward -> 0f
                    effectiveDy > 0 && !outer.canScrollForward -> 0f
                    else -> effectiveDy
                }
            } else 0f

            // If the vertical shift is tiny, use a "snap-free" instant focus
            if (outer == null || targetEntry == null || kotlin.math.abs(clippedDy) <= 14f * densityPxPerDp) {
                // Clear the pending target before moving focus
                pendingVerticalTargetRequester = null
                // Set suppression flag dynamically so the stable card does not immediately snap on gain focus
                suppressPivotAlignOnceForRequester = best
                // A requestFocus that throws reports the key as not consumed. Example at density
                // 2: the threshold is 28 px, so a clipped delta of 20 px lands here while 40 px
                // goes to the scroll job.
                return runCatching {
                    best.requestFocus()
                    true
                }.getOrDefault(false)
            }

            // Significant shift: use a quick smooth land
            val anchorTolerancePx = 44f * densityPxPerDp
            // Repeats and low-end hardware pass the scroll helper a duration of 85 instead of 155
            // and a maximum of 6 instead of 14 frames to wait.
            val fast = isRepeat || TvUiUtils.isLowEndTvHardware().value
            val duration = if (fast) 85 else 155
            val window = if (fast) 6 else 14
            
            val target = best
            // Recorded before the launch, so a key arriving while the job runs uses this target as
            // its origin.
            pendingVerticalTargetRequester = target
            activeVerticalScrollJob?.cancel()
            activeVerticalScrollJob = coroutineScope.launch {
                TvContentFocusRegistryHandleVerticalNavigation2(
                    maxWaitFrames = window,
                    registry = this@TvContentFocusRegistry,
                    targetEntry = targetEntry,
                    densityPxPerDp = densityPxPerDp,
                    anchorBandTolerance = anchorTolerancePx,
                    clampedDelta = clippedDy,
                    vList = outer,
                    targetRequester = target,
                    verticalScrollDuration = duration
                )
            }
            return true
        }

        // Without an outer list there is nothing to scroll: Up tries the top nav, and Down reports
        // the key as not consumed.
        if (outer == null) {
            if (isUp && onRequestTopNavFocus?.invoke() == true) return true
            return false
        }

        if (isUp) {
            // The hero counts as attached only when its entry exists and reports isAttached; an
            // exception counts as detached.
            val topHeroAttached = topHeroRequester?.let { hr ->
                runCatching { entries[hr]?.coordsProvider()?.isAttached == true }.getOrDefault(false)
            } == true
            // While a hero is expected but not focused, focus jumps to it once the list is within
            // 28dp of the very top; otherwise, within the first five items, the list goes to a
            // scroll helper and the key is consumed.
            if (expectTopHero && !entry.isTopHero) {
                if (topHeroAttached && topHeroRequester != null &&
                    outer.firstVisibleItemIndex == 0 &&
                    outer.firstVisibleItemScrollOffset <= (28f * densityPxPerDp)
                ) {
                    val hr = topHeroRequester!!
                    suppressPivotAlignOnceForRequester = hr
                    return runCatching {
                        hr.requestFocus()
                        true
                    }.getOrElse { onRequestTopNavFocus?.invoke() ?: true }
                }
                if (outer.firstVisibleItemIndex <= 4) {
                    activeVerticalScrollJob?.cancel()
                    activeVerticalScrollJob = coroutineScope.launch { TvContentFocusRegistryHandleVerticalNavigation3ScrollRunner1(outer) }
                    return true
                }
            }
            // Within 36dp of the list top counts as already at the top; at density 2, item 0 with
            // offset 60 px is treated as top and offset 80 px is not.
            val canScrollHigher = outer.canScrollBackward &&
                !(outer.firstVisibleItemIndex == 0 &&
                    outer.firstVisibleItemScrollOffset <= (36f * densityPxPerDp))
            // At the top: try an attached hero first, then scroll back any remaining offset and
            // hand focus to the top nav; the key is consumed whatever the handler returns.
            if (!canScrollHigher) {
                if (topHeroRequester != null && !entry.isTopHero) {
                    val hr = topHeroRequester!!
                    val hc = runCatching { entries[hr]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
                    if (hc != null) {
                        suppressPivotAlignOnceForRequester = hr
                        val focused = runCatching {
                            hr.requestFocus()
                            true
                        }.getOrDefault(false)
                        if (focused) return true
                    }
                }
                if (outer.firstVisibleItemScrollOffset > 0) {
                    activeVerticalScrollJob?.cancel()
                    activeVerticalScrollJob = coroutineScope.launch { scrollToItemTop(outer) }
                }
                onRequestTopNavFocus?.invoke()
                return true
            }
        } else {
            // At the bottom a Down key is consumed with no action.
            if (!outer.canScrollForward) return true
        }

        // The step is 42% of the viewport height, clamped to 200..420dp; a missing viewport counts
        // as 720 px and any height as at least 320 px. Example at density 2 with no viewport: 720
        // px gives 302.4 px, raised to the 400 px minimum.
        val vpHeight = (viewportBounds?.height ?: 720f).coerceAtLeast(320f)
        val fraction = 0.42f
        val magnitude = (vpHeight * fraction).coerceIn(200f * densityPxPerDp, 420f * densityPxPerDp)
        val scrollDeltaDir = if (isUp) -magnitude else magnitude

        val currentCenterX = focusedBounds.center.x
        activeVerticalScrollJob?.cancel()
        activeVerticalScrollJob = coroutineScope.launch {
            // The search gets the focused column's center x, the viewport bounds (possibly null)
            // and the signed step; the caller's scope is also passed on.
            verticalFocusSearch(
                entry = entry,
                isUp = isUp,
                vpBounds = viewportBounds,
                registry = this@TvContentFocusRegistry,
                centerXTop = currentCenterX,
                scope = coroutineScope,
                density = densityPxPerDp,
                vList = outer,
                step = scrollDeltaDir
            )
        }
        return true
    }

    /**
     * Orders every attached, non-empty item by center y from top to bottom and focuses the first
     * one whose request does not throw. A row item stands for its row's active slot, so one row
     * can appear several times. The suppression flag is set before each attempt, so after failures
     * it names the last requester tried; false means no attempt succeeded, including an empty
     * registry.
     */
    fun requestTopmostVisibleCandidate(excludeRequester: FocusRequester?): Boolean {
        val top = entries.values
            .mapNotNull { entry ->
                val req = entry.requester
                if (req == excludeRequester) return@mapNotNull null
                val coords = runCatching {
                    entry.coordsProvider()?.takeIf { it.isAttached && it.size.width > 0 && it.size.height > 0 }
                }.getOrNull() ?: return@mapNotNull null
                val b = runCatching { coords.boundsInWindow() }.getOrNull() ?: return@mapNotNull null
                val target = entry.rowTracker?.activeSlotFocusRequester ?: entry.requester
                target to b.center.y
            }
            .sortedBy { it.second }

        for ((req, _) in top) {
            val ok = runCatching {
                suppressPivotAlignOnceForRequester = req
                req.requestFocus()
                true
            }.getOrDefault(false)
            if (ok) return true
        }
        return false
    }

    /**
     * Same as requestTopmostVisibleCandidate, but candidates are tried from the lowest center y
     * upward.
     */
    fun requestBottommostVisibleCandidate(excludeRequester: FocusRequester): Boolean {
        val bottom = entries.values
            .mapNotNull { entry ->
                val req = entry.requester
                if (req == excludeRequester) return@mapNotNull null
                val coords = runCatching {
                    entry.coordsProvider()?.takeIf { it.isAttached && it.size.width > 0 && it.size.height > 0 }
                }.getOrNull() ?: return@mapNotNull null
                val b = runCatching { coords.boundsInWindow() }.getOrNull() ?: return@mapNotNull null
                val target = entry.rowTracker?.activeSlotFocusRequester ?: entry.requester
                target to b.center.y
            }
            .sortedByDescending { it.second }

        for ((req, _) in bottom) {
            val ok = runCatching {
                suppressPivotAlignOnceForRequester = req
                req.requestFocus()
                true
            }.getOrDefault(false)
            if (ok) return true
        }
        return false
    }

    /**
     * Scans all entries once and returns the lowest-scoring requester in the given direction, or
     * null. Rows with a list state collapse to one candidate, their active slot, scored by
     * vertical distance only; other items score vertical distance plus 0.35 of horizontal
     * distance. Example: an untracked item 200 px lower and 100 px to the side scores 235 and
     * beats a row slot 240 px lower.
     */
    fun findBestVerticalCandidate(
        excludedTracker: StremioRowFocusTracker?,
        excludedRequester: FocusRequester,
        refCenterX: Float,
        refCenterY: Float,
        refTop: Float,
        refBottom: Float,
        isUp: Boolean
    ): FocusRequester? {
        var best: FocusRequester? = null
        var bestScore = Float.MAX_VALUE
        val seenTrackers = HashSet<StremioRowFocusTracker>()

        for (entry in entries.values) {
            val otherReq = entry.requester
            if (otherReq == excludedRequester) continue

            val otherTracker = entry.rowTracker
            if (otherTracker != null && otherTracker.rowListState != null) {
                // Row card: arrow Down/Up targets the row's current active slot only (Stremio ladder).
                if (otherTracker === excludedTracker) continue
                // A row is checked once, although each of its cards is registered.
                if (!seenTrackers.add(otherTracker)) continue
                // The active slot is measured instead of the iterated entry, because that card is
                // where focus would land.
                val taken = otherTracker.activeSlotFocusRequester ?: continue
                val activeEntry = entries[taken] ?: continue
                val coords = runCatching { activeEntry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
                    ?: continue
                if (coords.size.width <= 0 || coords.size.height <= 0) continue
                val b = runCatching { coords.boundsInWindow() }.getOrNull() ?: continue

                val targetY = b.center.y
                // The fixed 16 px allowance, not scaled by density, lets a target whose center
                // lies slightly inside the reference edge still qualify.
                val isVertical = if (isUp) targetY < refTop + 16f else targetY > refBottom - 16f
                if (!isVertical) continue

                val dy = kotlin.math.abs(targetY - refCenterY)
                if (dy < bestScore) {
                    bestScore = dy
                    best = taken
                }
            } else {
                val coords = runCatching { entry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
                    ?: continue
                if (coords.size.width <= 0 || coords.size.height <= 0) continue
                val b = runCatching { coords.boundsInWindow() }.getOrNull() ?: continue

                val targetY = b.center.y
                val isVertical = if (isUp) targetY < refTop + 16f else targetY > refBottom - 16f
                if (!isVertical) continue

                val dy = kotlin.math.abs(targetY - refCenterY)
                val dx = kotlin.math.abs(b.center.x - refCenterX)
                val score = dy + dx * 0.35f

                if (score < bestScore) {
                    bestScore = score
                    best = otherReq
                }
            }
        }
        return best
    }

    /**
     * Returns true once focus was moved into the content pane.
     * Prefer the last known focused item when [preferLastFocused] is true.
     */
    fun requestFocusIntoContent(preferLastFocused: Boolean = false): Boolean {
        // Each step needs attached coordinates and returns on the first requestFocus that does not
        // throw; steps 1, 2 and 5 set the one-shot pivot suppression for their target, while steps
        // 3, 4 and 6 leave it untouched.
        val outer = outerVerticalListState
        val topHero = topHeroRequester

        // 1) Last known content focus (restore path)
        if (preferLastFocused) {
            lastFocusedRequester?.let { hr ->
                val attached = runCatching { entries[hr]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
                if (attached != null) {
                    val ok = runCatching {
                        suppressPivotAlignOnceForRequester = hr
                        hr.requestFocus()
                        true
                    }.getOrDefault(false)
                    if (ok) return true
                }
            }
        }

        // 2) Top hero while the outer list is at its first item
        if (!preferLastFocused || lastFocusedRequester == null) {
            if (topHero != null && (outer == null || outer.firstVisibleItemIndex == 0)) {
                val attached = runCatching { entries[topHero]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
                if (attached != null) {
                    val ok = runCatching {
                        suppressPivotAlignOnceForRequester = topHero
                        topHero.requestFocus()
                        true
                    }.getOrDefault(false)
                    if (ok) return true
                }
            }
        }

        // 3) Active horizontal row (mid-list content)
        activeRowTracker.value?.activeSlotFocusRequester?.let { taken ->
            val attached = runCatching { entries[taken]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
            if (attached != null) {
                val ok = runCatching {
                    taken.requestFocus()
                    true
                }.getOrDefault(false)
                if (ok) return true
            }
        }

        // 4) Last focused
        lastFocusedRequester?.let { hr ->
            val attached = runCatching { entries[hr]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
            if (attached != null) {
                val ok = runCatching {
                    hr.requestFocus()
                    true
                }.getOrDefault(false)
                if (ok) return true
            }
        }

        // 5) Top hero regardless of scroll position
        if (topHero != null) {
            val attached = runCatching { entries[topHero]?.coordsProvider()?.takeIf { it.isAttached } }.getOrNull()
            if (attached != null) {
                val ok = runCatching {
                    suppressPivotAlignOnceForRequester = topHero
                    topHero.requestFocus()
                    true
                }.getOrDefault(false)
                if (ok) return true
            }
        }

        // 6) Topmost visible registered candidate across the full content registry
        val candidates = entries.values.mapNotNull { entry ->
            val coords = runCatching { entry.coordsProvider()?.takeIf { it.isAttached } }.getOrNull() ?: return@mapNotNull null
            if (coords.size.width <= 0 || coords.size.height <= 0) return@mapNotNull null
            // A failed position read counts as the window origin, so such an item sorts first.
            val pos = runCatching { coords.positionInWindow() }.getOrNull() ?: Offset.Zero
            Triple(entry.requester, pos.y, pos.x)
        }
        if (candidates.isEmpty()) return false
        // Items more than 20 px above or left of the window origin are dropped unless that leaves
        // none; the rest go top to bottom, then left to right.
        val ordered = candidates
            .filter { (_, y, x) -> y >= -20f && x >= -20f }
            .ifEmpty { candidates }
            .sortedWith(compareBy<Triple<FocusRequester, Float, Float>> { it.second }.thenBy { it.third })

        for ((target, _, _) in ordered) {
            val ok = runCatching {
                target.requestFocus()
                true
            }.getOrDefault(false)
            if (ok) return true
        }
        return false
    }

    /**
     * Retries [requestFocusIntoContent] after each frame, waiting [delayMs] between attempts,
     * up to [maxAttempts] times.
     */
    suspend fun requestFocusIntoContentWithRetry(
        preferLastFocused: Boolean = false,
        maxAttempts: Int = 16,
        delayMs: Long = 45L
    ): Boolean {
        // Each attempt waits for the next frame before trying; a failed attempt is followed by a
        // delay, so with the defaults false arrives after 16 frames and 16 delays of 45 ms.
        repeat(maxAttempts) {
            withFrameNanos { }
            if (requestFocusIntoContent(preferLastFocused)) return true
            delay(delayMs)
        }
        return false
    }
}
