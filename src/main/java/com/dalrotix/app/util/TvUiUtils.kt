/*
 * Compose helpers for a D-pad driven TV interface: composition locals that carry focus callbacks,
 * a focus registry, an overlay flag and a slot config; two focus-highlight modifiers that scale
 * and outline the focused element; and D-pad-only helpers for list padding, clipping and lazy row
 * composition. An outer vertical list wrapped in StremioTvFixedSlotProvider publishes a vertical
 * viewport window, which TvOnDemandVerticalCarouselGate reads to decide which rows to compose.
 * Each horizontal row wrapped in the same provider gets its own row focus tracker and horizontal
 * card window. Every D-pad-specific path first checks TvUiUtils.isDpadModeActive() and otherwise
 * just composes the content with the locals at their defaults.
 */
package com.dalrotix.app.util

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

/** Callback that moves focus to the sidebar; returns true when it handled the request. */
val LocalTvRequestSidebarFocus: ProvidableCompositionLocal<(() -> Boolean)?> = compositionLocalOf { null }

/**
 * Defaults to null, so reading it outside a provider yields no entry requester.
 */
val LocalTvScreenEntryFocusRequester: ProvidableCompositionLocal<FocusRequester?> = compositionLocalOf { null }

/**
 * Easing shared by every scale and width animation in this file, so focus effects move in step
 * over the same 220 ms.
 */
internal val NetflixVerticalEasing = CubicBezierEasing(0.22f, 1.0f, 0.36f, 1.0f)

/**
 * Null unless an ancestor provides it; StremioTvFixedSlotProvider only touches the registry when
 * it is non-null.
 */
val LocalTvContentFocusRegistry: ProvidableCompositionLocal<TvContentFocusRegistry?> = compositionLocalOf { null }

val LocalTvOverlayActive: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/**
 * Outside a provider readers get a config built by the no-argument constructor; in D-pad mode the
 * provider replaces it with one built from (true, offset, padding, tracker).
 */
val LocalStremioTvSlotConfig: ProvidableCompositionLocal<StremioTvSlotConfig> =
    compositionLocalOf { StremioTvSlotConfig() }

/**
 * Focus highlight for TV cards: scales and outlines the element while it is focused and, when both
 * widths are given, animates between [unfocusedWidthDp] and [focusedWidthDp]. The registry-aware
 * [tvFocusable] (TvFocusableLambda.kt) is the one the screens use.
 */
fun Modifier.tvFocusHighlight(
    shape: Shape = RoundedCornerShape(10.dp),
    scaleOnFocus: Float = 1.06f,
    borderWidth: Dp = 2.5.dp,
    focusColor: Color = Color(0xFFFF6600),
    unfocusedWidthDp: Dp? = null,
    focusedWidthDp: Dp? = null,
    carouselItemIndex: Int = -1,
    isTopHero: Boolean = false,
    onFocusChange: ((Boolean) -> Unit)? = null,
): Modifier = this.composed {
    // Per-element mirror of focus, kept inside composed so each modified element tracks its own
    // state; it drives scale, border, z-order and width.
    var isFocused by remember { mutableStateOf(false) }
    // The scale is applied in graphicsLayer, so it changes only drawing and not layout: a 200 dp
    // card at 1.06 draws about 212 dp wide while its neighbours stay put.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) scaleOnFocus else 1f,
        animationSpec = tween(durationMillis = 220, easing = NetflixVerticalEasing),
        label = "tv_focus_scale",
    )
    // Width animates only when both widths are given; with one or neither, the width is left to
    // the caller.
    val widthModifier = if (unfocusedWidthDp != null && focusedWidthDp != null) {
        val cardWidth by animateDpAsState(
            targetValue = if (isFocused) focusedWidthDp else unfocusedWidthDp,
            animationSpec = tween(durationMillis = 220, easing = NetflixVerticalEasing),
            label = "tv_focus_width",
        )
        Modifier.width(cardWidth)
    } else {
        Modifier
    }

    // zIndex lifts the focused element above its siblings only for carousel items (index >= 0) or
    // the top hero, so its scaled edges overlap the neighbours instead of being drawn under them;
    // the border comes after graphicsLayer so it scales with the card.
    Modifier
        .then(widthModifier)
        .zIndex(if (isFocused && (carouselItemIndex >= 0 || isTopHero)) 1f else 0f)
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .border(
            width = if (isFocused) borderWidth else 0.dp,
            color = if (isFocused) focusColor else Color.Transparent,
            shape = shape,
        )
        .clip(shape)
        .onFocusChanged { focusState ->
            if (focusState.isFocused != isFocused) {
                // The guard makes onFocusChange fire only when isFocused actually flips, not on
                // every focus event the node reports.
                isFocused = focusState.isFocused
                onFocusChange?.invoke(focusState.isFocused)
            }
        }
        .focusable()
}

/**
 * Supplies [LocalStremioTvSlotConfig] (and the matching viewport / card window) to a row or to the
 * outer vertical list while D-pad mode is active. Outside D-pad mode the content is shown as is.
 */
@Composable
fun StremioTvFixedSlotProvider(
    slotOffset: Float = 0f,
    slotPadding: Dp = 16.dp,
    listState: LazyListState? = null,
    isOuterVerticalList: Boolean = false,
    expandableCardRow: Boolean = true,
    fixedSlotScroll: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Outside D-pad mode no tracker, registry link or window is created and consumers see the
    // default locals.
    val dpadModeActive by TvUiUtils.isDpadModeActive()
    if (!dpadModeActive) {
        content()
        return
    }
    val registry = LocalTvContentFocusRegistry.current
    // Keyed only on listState: a new list state yields a fresh tracker and drops the old
    // selection, while the other arguments are reapplied on each composition below.
    val tracker = remember(listState) {
        StremioRowFocusTracker().apply {
            rowListState = if (isOuterVerticalList) null else listState
            this.isExpandableCardRow = expandableCardRow
            this.isFixedSlotScroll = fixedSlotScroll
            // Start the selection at the row's restored scroll position
            if (!isOuterVerticalList && listState != null && listState.firstVisibleItemIndex > 0) {
                // A row restored at first visible index 5 starts its selection at 5; at index 0
                // the tracker's own initial value is kept.
                selectedIndex.intValue = listState.firstVisibleItemIndex
            }
        }
    }
    // Reassigned on every composition because remember keys only on listState; the outer list
    // never hands its state to the tracker as a row state.
    tracker.rowListState = if (isOuterVerticalList) null else listState
    tracker.isExpandableCardRow = expandableCardRow
    tracker.isFixedSlotScroll = fixedSlotScroll
    // The outer list publishes its state to the registry, while a row asks the registry to ensure
    // an initial active row using its tracker; with no registry or no listState neither happens.
    if (isOuterVerticalList && listState != null && registry != null) {
        registry.outerVerticalListState = listState
    } else if (!isOuterVerticalList && listState != null && registry != null) {
        registry.ensureInitialActiveRow(tracker)
    }

    // Remembered so readers of the local see the same object until offset, padding or tracker
    // change.
    val config = remember(slotOffset, slotPadding, tracker) {
        StremioTvSlotConfig(true, slotOffset, slotPadding, tracker)
    }

    // Outer list gets a vertical viewport window, a row gets a horizontal card window built from
    // its state and tracker, and without a listState only the config is provided.
    if (isOuterVerticalList && listState != null) {
        val window = rememberTvVerticalViewportWindow(listState)
        CompositionLocalProvider(
            LocalStremioTvSlotConfig provides config,
            LocalTvVerticalViewportWindow provides window,
        ) {
            content()
        }
    } else if (!isOuterVerticalList && listState != null) {
        val window = rememberTvHorizontalCardWindow(listState, tracker)
        CompositionLocalProvider(
            LocalStremioTvSlotConfig provides config,
            LocalTvHorizontalCardWindow provides window,
        ) {
            content()
        }
    } else {
        CompositionLocalProvider(LocalStremioTvSlotConfig provides config) {
            content()
        }
    }
}

/** Clips the vertical viewport while D-pad mode is active. */
fun Modifier.tvVerticalViewport(): Modifier = this.composed {
    val dpadModeActive by TvUiUtils.isDpadModeActive()
    // Clipping applies only in D-pad mode; otherwise scaled or enlarged cards may draw past the
    // viewport edges.
    if (dpadModeActive) Modifier.clipToBounds() else Modifier
}

/**
 * Trailing content padding for lists. In D-pad mode it is large enough that the last items can
 * still be scrolled to the fixed slot position.
 */
@Composable
fun rememberStremioTrailingPadding(vertical: Boolean = false): Dp {
    val dpadModeActive by TvUiUtils.isDpadModeActive()
    val configuration = LocalConfiguration.current
    // Recomputed when mode, orientation or screen size changes. Vertical: a 1080 dp tall screen
    // gives 486 dp, a 360 dp screen gives 162 dp, raised to 180 dp. Horizontal: 960 dp wide gives
    // 864 dp, 640 dp wide gives 544 dp, raised to 640 dp.
    return remember(dpadModeActive, vertical, configuration.screenWidthDp, configuration.screenHeightDp) {
        if (!dpadModeActive) {
            if (vertical) 32.dp else 16.dp
        } else if (vertical) {
            (configuration.screenHeightDp.dp * 0.45f).coerceAtLeast(180.dp)
        } else {
            (configuration.screenWidthDp.dp - 96.dp).coerceAtLeast(640.dp)
        }
    }
}

/**
 * Focus highlight with explicit D-pad neighbours. [onUpPressed] / [onDownPressed] can consume the
 * key by returning true; on focus the element is brought into view with [bringIntoViewComfortDp]
 * of extra space above and below.
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.tvDpadFocusable(
    shape: Shape = RoundedCornerShape(10.dp),
    scaleOnFocus: Float = 1.04f,
    borderWidth: Dp = 2.5.dp,
    focusColor: Color = Color(0xFFFF6600),
    focusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    downFocusRequester: FocusRequester? = null,
    leftFocusRequester: FocusRequester? = null,
    rightFocusRequester: FocusRequester? = null,
    bringIntoViewComfortDp: Dp = 44.dp,
    onUpPressed: (() -> Boolean)? = null,
    onDownPressed: (() -> Boolean)? = null,
    onFocusChange: ((Boolean) -> Unit)? = null,
): Modifier = this.composed {
    var isFocused by remember { mutableStateOf(false) }
    // Latest measured size, used to build the bring-into-view rectangle; it stays zero until the
    // first measure.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val density = LocalDensity.current
    val scale by animateFloatAsState(
        targetValue = if (isFocused) scaleOnFocus else 1f,
        animationSpec = tween(durationMillis = 220, easing = NetflixVerticalEasing),
        label = "tv_dpad_focus_scale",
    )

    // Runs each time focus is gained and is cancelled if focus changes again first. With 44 dp at
    // density 2 (88 px), a 300 px tall element requests the rect (0, -88, width, 388) in its own
    // coordinates, leaving room above and below.
    LaunchedEffect(isFocused) {
        if (isFocused) {
            val comfortPx = with(density) { bringIntoViewComfortDp.toPx() }
            bringIntoViewRequester.bringIntoView(
                Rect(0f, -comfortPx, size.width.toFloat(), size.height + comfortPx),
            )
        }
    }

    // The requester is attached at the start of the chain, so requestFocus on it reaches the
    // focusable at its end.
    Modifier
        .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        .bringIntoViewRequester(bringIntoViewRequester)
        .onSizeChanged { size = it }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
        }
        .border(
            width = if (isFocused) borderWidth else 0.dp,
            color = if (isFocused) focusColor else Color.Transparent,
            shape = shape,
        )
        .clip(shape)
        .focusProperties {
            // Only non-null neighbours override a direction; the others keep the default
            // directional search.
            upFocusRequester?.let { up = it }
            downFocusRequester?.let { down = it }
            leftFocusRequester?.let { left = it }
            rightFocusRequester?.let { right = it }
        }
        .onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) {
                false
            } else {
                when (event.key) {
                    // Returning true consumes the key before focus moves, so a callback that
                    // returns true stops travel to the up neighbour; false or no callback lets
                    // focusProperties or the default search act.
                    Key.DirectionUp -> onUpPressed?.invoke() == true
                    Key.DirectionDown -> onDownPressed?.invoke() == true
                    else -> false
                }
            }
        }
        .onFocusChanged { focusState ->
            if (focusState.isFocused != isFocused) {
                isFocused = focusState.isFocused
                onFocusChange?.invoke(focusState.isFocused)
            }
        }
        .focusable()
}

val LocalTvVerticalViewportWindow: ProvidableCompositionLocal<TvVerticalViewportWindow?> =
    compositionLocalOf { null }

val LocalTvHorizontalCardWindow: ProvidableCompositionLocal<TvHorizontalCardWindow?> =
    compositionLocalOf { null }

@Composable
fun rememberTvVerticalViewportWindow(listState: LazyListState): TvVerticalViewportWindow =
    remember(listState) { TvVerticalViewportWindow(listState) }

@Composable
fun rememberTvHorizontalCardWindow(
    listState: LazyListState,
    rowTracker: StremioRowFocusTracker,
): TvHorizontalCardWindow =
    remember(listState, rowTracker) { TvHorizontalCardWindow(listState, rowTracker) }

/**
 * In D-pad mode, composes a carousel row only while it is within [neighborRows] of the visible rows
 * or holds focus; otherwise a placeholder of [placeholderHeight] with the optional [title] is shown.
 */
@Composable
fun TvOnDemandVerticalCarouselGate(
    rowIndex: Int,
    title: String? = null,
    placeholderHeight: Dp = 248.dp,
    neighborRows: Int = 1,
    content: @Composable () -> Unit,
) {
    val dpadModeActive by TvUiUtils.isDpadModeActive()
    val window = LocalTvVerticalViewportWindow.current
    // Gating needs both D-pad mode and a vertical window, which only the outer-list provider
    // supplies; otherwise the row is always composed.
    if (!dpadModeActive || window == null) {
        content()
        return
    }
    // Keeps the row that holds focus composed even when it leaves the neighbour range, so the
    // focused card is not swapped for the placeholder.
    var isRowFocused by remember { mutableStateOf(false) }
    // derivedStateOf recomposes the gate only when the in-range result flips, not on every change
    // the window reads; it is recreated when the index, window or range changes.
    val isNearViewport by remember(rowIndex, window, neighborRows) {
        derivedStateOf { window.isIndexWithinNeighbors(rowIndex, neighborRows) }
    }

    // The placeholder holds the row's slot at placeholderHeight, with an optional one-line title
    // and a plain block.
    if (!isNearViewport && !isRowFocused) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(placeholderHeight),
        ) {
            if (!title.isNullOrBlank()) {
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                    color = Color.White.copy(alpha = 0.72f),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(modifier = Modifier.height(10.dp))
            }
            // Block height is placeholderHeight minus 44 dp, floored at 120 dp: the default 248 dp
            // gives 204 dp, and 150 dp gives 106 dp, raised to 120 dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .height((placeholderHeight - 44.dp).coerceAtLeast(120.dp))
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF121520)),
            )
        }
    } else {
        // hasFocus is true when this box or any descendant has focus, so focusing any card inside
        // the row keeps the row composed.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { focusState -> isRowFocused = focusState.hasFocus },
        ) {
            content()
        }
    }
}
