package com.dalrotix.app.util

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Holds D-pad horizontal focus for a single TV row (LazyRow).
 *
 *  - In fixed-slot mode a step scrolls first, waits for a frame (`withFrameNanos`), then
 *    resolves the focus target from [indexedRequesters] for the new index.
 *  - Repeated steps inside a short cooldown are dropped in [stepHorizontal], and a new step
 *    cancels the previous scroll job.
 *  - Cards register their [FocusRequester] here so it can be focused after a programmatic scroll.
 */
class StremioRowFocusTracker {
    var rowListState: LazyListState? = null
    val isRowFocused: MutableState<Boolean> = mutableStateOf(false)
    val selectedIndex: MutableIntState = mutableIntStateOf(0)

    /**
     * Horizontal slide offset (in **pixels**) applied to cards of the row during a step.
     */
    val slideOffsetPx: Animatable<Float, AnimationVector1D> = Animatable(0f)

    /**
     * Cards that currently hold focus. Outside programmatic steps, the row is focused exactly when
     * this set is non-empty.
     */
    internal val focusedRequesters = HashSet<FocusRequester>()

    var isExpandableCardRow: Boolean = true

    /**
     * When `true`, a step scrolls the newly selected index to the start of the row.
     * When `false`, the target card is only scrolled into view if needed.
     */
    var isFixedSlotScroll: Boolean = true

    private val rowEntries = LinkedHashMap<FocusRequester, () -> LayoutCoordinates?>()
    var activeSlotRequester: FocusRequester? = null

    /** Requester per item index — used to focus the target card after a programmatic scroll. */
    internal val indexedRequesters = HashMap<Int, FocusRequester>()

    private var lastHorizontalStepMs: Long = 0L

    /** Prevents rapid re-entrant jumps between different cards on the same row. */
    private var lastRedirectMs: Long = 0L
    private var lastRedirectTarget: FocusRequester? = null
    private var activeHorizontalScrollJob: Job? = null

    /**
     * True only while [stepHorizontal] performs the scroll→focus sequence. While set, losing
     * focus does not clear [isRowFocused] and row-entry redirects are skipped.
     */
    var isProgrammaticHorizontalStep: Boolean = false

    /**
     * When focus enters the row on a card other than the selected one, returns the requester
     * that should receive focus instead ([activeSlotFocusRequester]), or null. Does nothing
     * while the row already has focus or during a programmatic step, and is debounced.
     */
    internal fun shouldRedirectRowEntry(incomingRequester: FocusRequester, itemIndex: Int): FocusRequester? {
        if (isRowFocused.value || isProgrammaticHorizontalStep || itemIndex < 0) return null
        if (itemIndex == selectedIndex.intValue) return null
        val fallback = activeSlotFocusRequester ?: return null
        if (fallback == incomingRequester) return null
        val now = SystemClock.uptimeMillis()
        // Two debounce windows. Inside 240 ms of the last redirect nothing is redirected. Between
        // 240 and 280 ms only a card that was itself the last redirect target is refused. This
        // stops focus bouncing straight back into the card it was just sent to.
        if (now - lastRedirectMs < 280L && lastRedirectTarget == incomingRequester) return null
        if (now - lastRedirectMs < 240L) return null
        lastRedirectMs = now
        lastRedirectTarget = fallback
        return fallback
    }

    fun register(
        requester: FocusRequester,
        itemIndex: Int = -1,
        coordsProvider: () -> LayoutCoordinates?
    ) {
        rowEntries[requester] = coordsProvider
        if (itemIndex >= 0) {
            indexedRequesters[itemIndex] = requester
            // A card registering at the selected index becomes the active slot.
            if (itemIndex == selectedIndex.intValue) activeSlotRequester = requester
        }
    }

    fun unregister(requester: FocusRequester, itemIndex: Int = -1) {
        rowEntries.remove(requester)
        // The row counts as unfocused only when the disposed card was the last focused one. During
        // a programmatic step, cards recycled by the scroll must not clear the flag.
        if (focusedRequesters.remove(requester) && focusedRequesters.isEmpty() && !isProgrammaticHorizontalStep) {
            isRowFocused.value = false
        }
        // The mapping is removed only if it still points at this requester. Another card may
        // already have registered the same index, since register overwrites it.
        if (itemIndex >= 0 && indexedRequesters[itemIndex] == requester) {
            indexedRequesters.remove(itemIndex)
        }
        if (activeSlotRequester == requester) activeSlotRequester = null
    }

    /** True when the layout coordinates registered for [requester] are still attached. */
    fun isRequesterAttached(requester: FocusRequester): Boolean =
        runCatching { rowEntries[requester]?.invoke()?.isAttached == true }.getOrDefault(false)

    /**
     * Focus target for the row: the selected index, else the first visible index of
     * [rowListState], else the lowest attached index, else the last active slot — each
     * only if still attached.
     */
    val activeSlotFocusRequester: FocusRequester? get() {
        val target = selectedIndex.intValue
        indexedRequesters[target]?.let { if (isRequesterAttached(it)) return it }
        // When there is no list state, the first visible index is taken as 0.
        val visible = rowListState?.firstVisibleItemIndex ?: 0
        indexedRequesters[visible]?.let { if (isRequesterAttached(it)) return it }
        indexedRequesters.entries
            .filter { isRequesterAttached(it.value) }
            .minByOrNull { it.key }
            ?.let { return it.value }
        return activeSlotRequester?.takeIf { isRequesterAttached(it) }
    }

    fun onFocusChanged(requester: FocusRequester, itemIndex: Int, focused: Boolean) {
        if (focused) {
            focusedRequesters.add(requester)
            isRowFocused.value = true
            activeSlotRequester = requester
            // A programmatic step has already set selectedIndex to its target. Focus landing on
            // cards during the step must not overwrite it.
            if (itemIndex >= 0 && selectedIndex.intValue != itemIndex && !isProgrammaticHorizontalStep) {
                selectedIndex.intValue = itemIndex
            }
            return
        }
        focusedRequesters.remove(requester)
        if (!isProgrammaticHorizontalStep) {
            isRowFocused.value = focusedRequesters.isNotEmpty()
        }
    }

    /**
     * D-pad horizontal step by [delta]. Returns whether the key event was consumed.
     */
    fun stepHorizontal(
        delta: Int,
        isRepeat: Boolean,
        coroutineScope: CoroutineScope,
        slideDistancePx: Float,
        onExitToSidebar: (() -> Boolean)? = null
    ): Boolean {
        // Returns false, leaving the key event unconsumed, when no list state is attached.
        val state = rowListState ?: return false
        val count = state.layoutInfo.totalItemsCount
        if (count <= 0) {
            // For an empty row, a left press goes to the sidebar callback, or is consumed when
            // there is none. A right press is not consumed.
            return if (delta < 0) onExitToSidebar?.invoke() ?: true else false
        }
        val oldIndex = selectedIndex.intValue
        // Clamped to the row. With 5 items and index 4, delta +1 gives target 4, which equals the
        // old index and triggers the edge handling.
        val target = (oldIndex + delta).coerceIn(0, count - 1)
        if (target == oldIndex) {
            return when {
                delta < 0 -> onExitToSidebar?.invoke() ?: true
                else -> true // at right edge: consume, do not wrap
            }
        }

        val now = SystemClock.uptimeMillis()
        // Only key repeats are throttled. A dropped repeat still returns true, so the focus system
        // does not move focus by itself.
        if (isRepeat && now - lastHorizontalStepMs < 95L) return true
        lastHorizontalStepMs = now

        // The selection is set before the job starts. A later step changes it, which the checks
        // after each frame wait use to detect a newer step and stop.
        selectedIndex.intValue = target
        isRowFocused.value = true

        if (isFixedSlotScroll) {
            activeHorizontalScrollJob?.cancel()
            activeHorizontalScrollJob = coroutineScope.launch {
                isProgrammaticHorizontalStep = true
                try {
                    // Scroll the target to the start of the row.
                    runCatching { state.scrollToItem(index = target, scrollOffset = 0) }

                    // Slide-in intro animation on the incoming card — skipped on repeat and on low-end TV.
                    val shouldAnimateIn =
                        !isRepeat && !TvUiUtils.isLowEndTvHardware().value && slideDistancePx > 0f
                    // Cards start 30% of the slide distance off their rest position, on the side
                    // of travel. For example, 200 px moving right gives +60 px, and moving left
                    // gives -60 px.
                    val entryOffsetPx = (if (delta > 0) slideDistancePx else -slideDistancePx) * 0.3f
                    if (shouldAnimateIn) {
                        runCatching { slideOffsetPx.snapTo(entryOffsetPx) }
                    } else if (slideOffsetPx.value != 0f) {
                        // Clears an offset left behind by an interrupted animation.
                        runCatching { slideOffsetPx.snapTo(0f) }
                    }

                    // Waits one frame so the scroll is laid out and the target card can register.
                    // If layout moved the row afterwards, it scrolls again.
                    withFrameNanos {}
                    runCatching {
                        if (state.firstVisibleItemIndex != target || state.firstVisibleItemScrollOffset != 0) {
                            state.scrollToItem(index = target, scrollOffset = 0)
                        }
                    }

                    var focused = false
                    indexedRequesters[target]?.let { req ->
                        if (isRequesterAttached(req)) {
                            activeSlotRequester = req
                            // focused is set only when requestFocus did not throw.
                            runCatching {
                                req.requestFocus()
                                focused = true
                            }
                        }
                    }
                    if (shouldAnimateIn) {
                        // Runs as a child of the step job, so cancelling the step cancels the
                        // slide. On any failure the offset is snapped back to 0.
                        launch {
                            try {
                                slideOffsetPx.animateTo(0f, tween(durationMillis = 125, easing = FastOutSlowInEasing))
                            } catch (e: Throwable) {
                                runCatching { slideOffsetPx.snapTo(0f) }
                            }
                        }
                    }

                    // Stops here when focus succeeded and the target already sits exactly at the
                    // row start. Otherwise it waits one more frame and retries.
                    if (focused && state.firstVisibleItemIndex == target && state.firstVisibleItemScrollOffset == 0) {
                        return@launch
                    }

                    withFrameNanos {}
                    if (selectedIndex.intValue != target) return@launch
                    runCatching {
                        if (state.firstVisibleItemIndex != target || state.firstVisibleItemScrollOffset != 0) {
                            state.scrollToItem(index = target, scrollOffset = 0)
                        }
                    }
                    indexedRequesters[target]?.let { req ->
                        if (isRequesterAttached(req)) {
                            activeSlotRequester = req
                            runCatching { req.requestFocus() }
                        }
                    }
                } finally {
                    isProgrammaticHorizontalStep = false
                    // Focus-loss events were ignored while the step ran, so row focus is
                    // recomputed from the set of focused cards.
                    isRowFocused.value = focusedRequesters.isNotEmpty()
                }
            }
        } else {
            activeHorizontalScrollJob?.cancel()
            activeHorizontalScrollJob = coroutineScope.launch {
                isProgrammaticHorizontalStep = true
                try {
                    // Focus target first.
                    indexedRequesters[target]?.let { req ->
                        if (isRequesterAttached(req)) {
                            activeSlotRequester = req
                            // Focus may fail here if the card is not attached yet. It is retried
                            // after the frame below.
                            runCatching { req.requestFocus() }
                        }
                    }

                    // Scroll only when the target is not fully inside the viewport (16px margin).
                    runCatching {
                        val layoutInfo = state.layoutInfo
                        val targetItem = layoutInfo.visibleItemsInfo.firstOrNull { it.index == target }
                        // An item missing from visibleItemsInfo counts as not in view. The 16 px
                        // margin applies at both ends.
                        val fullyInView = targetItem != null &&
                            targetItem.offset >= layoutInfo.viewportStartOffset + 16 &&
                            targetItem.offset + targetItem.size <= layoutInfo.viewportEndOffset - 16

                        if (!fullyInView) {
                            // Moving right leaves the target in the third slot, and moving left in
                            // the second. For example, target 5 moving right scrolls to item 3.
                            // Both are clamped at 0.
                            val scrollTo = if (delta > 0) (target - 2).coerceAtLeast(0) else (target - 1).coerceAtLeast(0)
                            state.animateScrollToItem(index = scrollTo, scrollOffset = 0)
                        }
                    }

                    // Refocus after the next frame once layout has settled.
                    withFrameNanos {}
                    if (selectedIndex.intValue == target) {
                        indexedRequesters[target]?.let { req ->
                            if (isRequesterAttached(req)) {
                                activeSlotRequester = req
                                runCatching { req.requestFocus() }
                            }
                        }
                    }
                } finally {
                    isProgrammaticHorizontalStep = false
                    isRowFocused.value = focusedRequesters.isNotEmpty()
                }
            }
        }
        return true
    }
}
