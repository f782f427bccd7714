/*
 * Turns a card into a D-pad focus target that scales, rises in z-order and gets a border while
 * focused, and ties it into a content focus registry and a per-row slot tracker. At composition
 * the card registers its FocusRequester and a lambda that returns its latest layout coordinates,
 * and it unregisters on dispose. Each placement may claim initial focus for the top hero or for
 * the first card of the active row. Each focus change may redirect row entry, notify the registry
 * and tracker, snap the row, and then either align to a pivot or bring a computed rectangle into
 * view. In slot rows, Left/Right go to TvFocusableKeyHandler and default horizontal focus moves
 * are cancelled.
 */
package com.dalrotix.app.util

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.zIndex
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * D-pad / Android TV: focus scale + border, row slot tracking and bring-into-view alignment on focus.
 * Returns the modifier unchanged when [TvUiUtils] D-pad mode is off.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.tvFocusable(
    shape: Shape = RoundedCornerShape(12.dp),
    scaleOnFocus: Float = 1.05f,
    borderWidth: Dp = 2.dp,
    focusColor: Color = Color(0xFFFFCD29),
    unfocusedWidthDp: Dp? = null,
    focusedWidthDp: Dp? = null,
    carouselItemIndex: Int = -1,
    isTopHero: Boolean = false,
    onFocusChange: ((Boolean) -> Unit)? = null
): Modifier = composed {
    // Reading this state inside composed makes the modifier recompose when D-pad mode toggles;
    // when it is off, the receiver is returned before any state below is created.
    val dpadModeActive by TvUiUtils.isDpadModeActive
    if (!dpadModeActive) return@composed this
    
    // Drives scale, z-index and border, and lets onFocusChanged ignore repeated events that carry
    // the same value.
    var isFocused by remember { mutableStateOf(false) }
    // Null until the first placement; the registry and tracker read it through lambdas, so they
    // see the current placement rather than one captured at registration.
    var itemCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Set when this card requests initial focus itself, so that focus gain skips the normal
    // bring-into-view; cleared when the request is skipped or fails.
    var suppressNextBringIntoView by remember { mutableStateOf(false) }
    // Serves as the identity key for every register and unregister call below.
    val internalFocusRequester = remember { FocusRequester() }
    val registry = LocalTvContentFocusRegistry.current
    val requestSidebarFocus = LocalTvRequestSidebarFocus.current
    // With an outer vertical list the registry aligns entries itself, so no bring-into-view here.
    val hasOuterList = registry?.outerVerticalListState != null
    // Null when an outer list exists, which also makes the bring-into-view branch further down
    // return early.
    val bringIntoViewRequester = if (!hasOuterList) remember { BringIntoViewRequester() } else null
    val coroutineScope = rememberCoroutineScope()
    
    val slotConfig = LocalStremioTvSlotConfig.current
    val density = LocalDensity.current
    // Screen size is only needed for the bring-into-view fallback.
    val configuration = if (!hasOuterList) LocalConfiguration.current else null
    // Example: widths null, carouselItemIndex 3 and a non-null rowListState give true; index -1
    // with no widths gives false.
    val useSlotScroll = (unfocusedWidthDp != null && focusedWidthDp != null) ||
        (carouselItemIndex >= 0 && slotConfig.rowTracker.rowListState != null)
    // When any key changes, the old registration is disposed before the new one is made, so the
    // registry never keeps a stale tracker pairing; the registry gets the tracker only for
    // slot-scroll cards.
    DisposableEffect(registry, slotConfig.rowTracker, internalFocusRequester, useSlotScroll, carouselItemIndex, isTopHero) {
        registry?.register(
            internalFocusRequester,
            if (useSlotScroll) slotConfig.rowTracker else null,
            carouselItemIndex,
            isTopHero
        ) { itemCoordinates }
        if (useSlotScroll) {
            slotConfig.rowTracker.register(internalFocusRequester, carouselItemIndex) { itemCoordinates }
        }
        onDispose {
            registry?.unregister(internalFocusRequester)
            if (useSlotScroll) {
                slotConfig.rowTracker.unregister(internalFocusRequester, carouselItemIndex)
            }
        }
    }

    // On low-end TV hardware the scale jumps instead of animating.
    val isLowEnd = TvUiUtils.isLowEndTvHardware.value
    // An exact 1f skips both the animation and, unless slot translation applies, the graphics
    // layer.
    val hasScale = scaleOnFocus != 1f
    val animatedScale = if (!hasScale) {
        1f
    } else if (isLowEnd) {
        if (isFocused) scaleOnFocus else 1f
    } else {
        animateFloatAsState(
            targetValue = if (isFocused) scaleOnFocus else 1f,
            animationSpec = tween(durationMillis = 100, easing = FastOutSlowInEasing),
            label = "tvFocusScale"
        ).value
    }
    
    // Cards shift by the tracker's slide offset only in fixed-slot rows with slot config enabled,
    // and never on low-end hardware.
    val useSlotTranslation = useSlotScroll && slotConfig.enabled && slotConfig.rowTracker.rowListState != null &&
        slotConfig.rowTracker.isFixedSlotScroll && !isLowEnd
    
    // One slot step: unfocused card width (136.dp when not given) plus 14.dp.
    val slotStepPx = with(density) { ((unfocusedWidthDp ?: 136.dp) + 14.dp).toPx() }

    // A z-index of 10 draws the scaled, focused card above its neighbours instead of under them.
    this.zIndex(if (isFocused) 10f else 0f)
        .focusRequester(internalFocusRequester)
        .let { base ->
            if (useSlotScroll) {
                // The block is evaluated during focus search, so it reads the current D-pad state;
                // Cancel stops the default Left/Right move, leaving horizontal moves to the key
                // handler below.
                base.focusProperties {
                    if (TvUiUtils.isDpadModeActive.value && slotConfig.enabled &&
                        slotConfig.rowTracker.rowListState != null
                    ) {
                        left = FocusRequester.Cancel
                        right = FocusRequester.Cancel
                    }
                }
            } else base
        }
        .onPreviewKeyEvent { keyEvent ->
            // Fixed-slot rows: Left/Right step the row by one slot; Left on the first card goes to the sidebar.
            if (keyEvent.type != KeyEventType.KeyDown || !useSlotScroll || !slotConfig.enabled) {
                // Only key-down is handled; key-up falls through, as do all keys for non-slot
                // cards or when slot config is disabled.
                return@onPreviewKeyEvent false
            }
            // The handler gets the slot step; with defaults, 136dp + 14dp = 150dp, which is 300px
            // at density 2.
            when (keyEvent.key) {
                // The row tracker steps the selection one card along, scrolls it into its slot and
                // focuses it; Left on the first card goes to the sidebar, whose callback's result
                // decides whether the key is consumed.
                Key.DirectionLeft, Key.DirectionRight -> TvFocusableKeyHandler(
                    slotConfig, true, coroutineScope, slotStepPx, { requestSidebarFocus?.invoke() == true },
                    registry, internalFocusRequester, density
                )(keyEvent)
                else -> false
            }
        }
        .let { base ->
            if (bringIntoViewRequester != null) base.bringIntoViewRequester(bringIntoViewRequester) else base
        }
        .onPlaced { coords ->
            itemCoordinates = coords
            // Runs on every placement, so the registry flags below are what keep initial focus
            // from being claimed twice.
            if (TvUiUtils.isDpadModeActive.value && registry != null) {
                // The top hero claims focus only while no initial focus has been assigned and the
                // user has not yet navigated.
                if (isTopHero && !registry.hasAssignedInitialFocus && !registry.userHasNavigatedContent) {
                    val outerListState = registry.outerVerticalListState
                    // Example: first visible index 0 with offset 100 still qualifies, while offset
                    // 130 does not; focus is also not taken while the sidebar holds it.
                    if ((outerListState == null ||
                            (outerListState.firstVisibleItemIndex == 0 && outerListState.firstVisibleItemScrollOffset <= 120)) &&
                        !registry.isSidebarFocused
                    ) {
                        // Set before launching so that the onFocusChanged call caused by
                        // requestFocus already sees it.
                        suppressNextBringIntoView = true
                        coroutineScope.launch {
                            // Checked again inside the coroutine because another card may have
                            // claimed initial focus in between; runCatching turns a throwing
                            // request into a failure, which clears the flag.
                            if (registry.hasAssignedInitialFocus ||
                                !runCatching { internalFocusRequester.requestFocus() }.isSuccess
                            ) {
                                suppressNextBringIntoView = false
                            }
                        }
                    }
                } else if (useSlotScroll && carouselItemIndex == 0 &&
                    !registry.hasAssignedInitialFocus && !registry.userHasNavigatedContent &&
                    !registry.expectTopHero && registry.topHeroRequester == null &&
                    registry.activeRowTracker.value == slotConfig.rowTracker
                ) {
                    // Fallback: when no hero is expected or registered, card 0 of the active row
                    // claims initial focus.
                    suppressNextBringIntoView = true
                    coroutineScope.launch {
                        if (registry.hasAssignedInitialFocus ||
                            !runCatching { internalFocusRequester.requestFocus() }.isSuccess
                        ) {
                            suppressNextBringIntoView = false
                        }
                    }
                }
            }
        }
        .onFocusChanged { focusState ->
            val focused = focusState.isFocused || focusState.hasFocus
            // hasFocus keeps the card counted as focused while a child holds focus; an unchanged
            // state returns at once.
            if (isFocused == focused) return@onFocusChanged
            isFocused = focused
            // Called before any redirect, so the caller sees true even when focus moves on
            // immediately.
            onFocusChange?.invoke(focused)
            // Captured before the tracker is notified below, so it reflects the row's state before
            // this event.
            val rowWasFocused = slotConfig.rowTracker.isRowFocused.value

            if (focused && useSlotScroll) {
                // The tracker may name another card to receive focus on row entry; if so, and no
                // registry exists or its budget allows, focus moves there and this card skips
                // every step below.
                val redirectTarget = slotConfig.rowTracker.shouldRedirectRowEntry(internalFocusRequester, carouselItemIndex)
                if (redirectTarget != null && (registry == null || registry.tryConsumeRedirectBudget())) {
                    coroutineScope.launch { redirectTarget.requestFocus() }
                    return@onFocusChanged
                }
            }
            if (focused && registry != null) {
                // The tracker is passed to the registry only for slot-scroll cards.
                registry.onItemFocused(internalFocusRequester, if (useSlotScroll) slotConfig.rowTracker else null)
            }
            if (useSlotScroll) {
                // The tracker hears about both gaining and losing focus.
                slotConfig.rowTracker.onFocusChanged(internalFocusRequester, carouselItemIndex, focused)
                // This applies only on entry from outside the row and never during a step the
                // tracker itself drives.
                if (focused && !rowWasFocused && slotConfig.rowTracker.isFixedSlotScroll &&
                    !slotConfig.rowTracker.isProgrammaticHorizontalStep
                ) {
                    // Entering a fixed-slot row: snap the selected card to the start of the row.
                    val rowListState = slotConfig.rowTracker.rowListState
                    val selectedIndex = slotConfig.rowTracker.selectedIndex.intValue
                    // Only the selected card scrolls, and only when the row is not already exactly
                    // at it: selected 4 with first visible 3 scrolls, while first visible 4 at
                    // offset 0 does nothing.
                    if (rowListState != null && selectedIndex >= 0 && carouselItemIndex == selectedIndex &&
                        (rowListState.firstVisibleItemIndex != selectedIndex || rowListState.firstVisibleItemScrollOffset != 0)
                    ) {
                        coroutineScope.launch { rowListState.scrollToItem(selectedIndex) }
                    }
                }
            }

            // Initial focus claimed by this card skips bring-into-view, but with an outer list it
            // is still aligned to the pivot.
            if (focused && suppressNextBringIntoView) {
                suppressNextBringIntoView = false
                if (TvUiUtils.isDpadModeActive.value && registry?.outerVerticalListState != null) {
                    registry.alignEntryToPivot(internalFocusRequester, coroutineScope, density.density)
                }
                return@onFocusChanged
            }

            if (focused && TvUiUtils.isDpadModeActive.value && slotConfig.enabled) {
                if (registry?.outerVerticalListState != null) {
                    // Moving within an already focused slot row does not realign vertically;
                    // entering a row or a non-slot card does.
                    if (!useSlotScroll || slotConfig.rowTracker.rowListState == null || !rowWasFocused) {
                        registry.alignEntryToPivot(internalFocusRequester, coroutineScope, density.density)
                    }
                } else {
                    // Any exception thrown while measuring or launching is swallowed, leaving the
                    // scroll position unchanged.
                    try {
                        val coords = itemCoordinates
                        // A card that was never placed or is now detached has nothing to measure.
                        if (coords == null || !coords.isAttached) return@onFocusChanged
                        val itemWidth = coords.size.width.toFloat()
                        val itemHeight = coords.size.height.toFloat()
                        val widthTolerancePx = with(density) { 8.dp.toPx() }
                        val maxTopInsetPx = with(density) { 80.dp.toPx() }
                        val anchorPaddingPx = with(density) { slotConfig.anchorPaddingDp.toPx() }
                        // These fall back to the screen size, or 1280×720dp without a
                        // configuration, and are replaced by any ancestor sizes found below.
                        var viewportWidthPx = with(density) { (configuration?.screenWidthDp ?: 1280).dp.toPx() }
                        var viewportHeightPx = with(density) { (configuration?.screenHeightDp ?: 720).dp.toPx() }
                        // A throw here yields null, which ends the walk before it starts.
                        var parent: LayoutCoordinates? = try {
                            coords.parentLayoutCoordinates
                        } catch (_: Throwable) {
                            null
                        }
                        var child: LayoutCoordinates = coords
                        var depth = 0
                        var foundRowViewport = false
                        var foundVerticalViewport = false
                        var topInsetPx = 0f
                        // Walk up to 8 parents: the first wider one is the row viewport, the first
                        // clearly taller one the vertical viewport.
                        while (parent != null && depth < 8 && parent.isAttached) {
                            val parentWidth = parent.size.width
                            val parentHeight = parent.size.height
                            // With an item of 300px and a tolerance of 16px at density 2, a 310px
                            // parent is ignored while a 400px parent becomes the row viewport.
                            if (!foundRowViewport && parentWidth.toFloat() > itemWidth + widthTolerancePx) {
                                viewportWidthPx = parentWidth.toFloat()
                                foundRowViewport = true
                            }
                            if (!foundVerticalViewport) {
                                // With an item of 200px the threshold is 290px, so a 280px parent
                                // is ignored and a 600px parent becomes the vertical viewport.
                                val heightThreshold = (1.45f * itemHeight).toInt()
                                if (parentHeight > heightThreshold) {
                                    viewportHeightPx = parentHeight.toFloat()
                                    // The inset is the card's offset inside the last ancestor not
                                    // taller than the threshold, for example a row with a title
                                    // above it, clamped to 0–80dp.
                                    if (child !== coords && child.isAttached && child.size.height <= heightThreshold) {
                                        topInsetPx = try {
                                            child.localPositionOf(coords, Offset.Zero).y.coerceIn(0f, maxTopInsetPx)
                                        } catch (_: Throwable) {
                                            0f
                                        }
                                    }
                                    foundVerticalViewport = true
                                }
                            }
                            val next = try {
                                parent.parentLayoutCoordinates
                            } catch (_: Throwable) {
                                null
                            }
                            // Caps the walk at 8 ancestors even when no viewport has been found.
                            depth++
                            child = parent
                            parent = next
                        }

                        val anchoredInRow = useSlotScroll && slotConfig.rowTracker.rowListState != null
                        // Horizontal moves inside a focused slot row are left to the tracker, and
                        // without a requester there is nothing to call.
                        if ((anchoredInRow && rowWasFocused) || bringIntoViewRequester == null) {
                            return@onFocusChanged
                        }
                        // Example: fraction 0.1, viewport 1000px and padding 20px give anchorX =
                        // 120px.
                        val anchorX = slotConfig.anchorFraction * viewportWidthPx + anchorPaddingPx
                        // Never narrower than the card itself, so the rect can always contain it.
                        val visibleWidth = (viewportWidthPx - 1f).coerceAtLeast(itemWidth)
                        val topRevealPx = with(density) { 52.dp.toPx() }
                        val bottomRevealPx = with(density) { 48.dp.toPx() }
                        // The rect reaches above the card by its top inset plus 52dp, which
                        // reveals a row header.
                        val top = -topInsetPx - topRevealPx
                        // Example at density 2: card 200px plus 96px gives 296; the cap of
                        // 0.84×1000 = 840 plus top −104 gives 736, so bottom = 296.
                        val bottom = (itemHeight + bottomRevealPx)
                            .coerceAtMost((0.84f * viewportHeightPx).coerceAtLeast(topInsetPx + itemHeight) + top)
                        // Off-row, the rect starts anchorX before the card and spans about the
                        // viewport width, so scrolling tends to leave the card about anchorX from
                        // the left edge; in a row, only the vertical span matters.
                        val rect = if (anchoredInRow) {
                            Rect(0f, top, itemWidth, bottom)
                        } else {
                            Rect(-anchorX, top, visibleWidth - anchorX, bottom)
                        }
                        // bringIntoView suspends, so it runs in the remembered scope.
                        coroutineScope.launch { bringIntoViewRequester.bringIntoView(rect) }
                    } catch (_: Throwable) {
                    }
                }
            }
        }
        .let { base ->
            if (hasScale || useSlotTranslation) {
                // slideOffsetPx is read inside the layer block, so offset changes update the layer
                // without recomposing the card.
                base.graphicsLayer {
                    scaleX = animatedScale
                    scaleY = animatedScale
                    // Non-selected cards follow the row's slide offset during a slot step.
                    var slideOffset = 0f
                    if (useSlotTranslation) {
                        val offset = slotConfig.rowTracker.slideOffsetPx.value
                        // The selected card stays in place while the others follow the row's
                        // offset.
                        if (offset != 0f && carouselItemIndex != slotConfig.rowTracker.selectedIndex.intValue) {
                            slideOffset = offset
                        }
                    }
                    translationX = slideOffset
                    // Lets the scaled card draw beyond its own bounds.
                    clip = false
                }
            } else base
        }
        .then(
            if (isFocused && borderWidth > 0.dp && focusColor.alpha > 0f) {
                // The border appears only while focused with a positive width and a visible color;
                // otherwise the empty Modifier leaves the chain unchanged.
                Modifier.border(borderWidth, focusColor, shape)
            } else {
                Modifier
            }
        )
}
