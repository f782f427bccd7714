/*
 * Draws one card in a horizontal continue-watching row, as a composable function object that is
 * called with a lazy item scope and an index. State shared by every card lives in MutableState
 * holders supplied by the caller: input mode, selected id, poster overrides and the TV action
 * item. Per-card state is remembered inside invoke: the focus flag, the active id and the release
 * request. Key events, focus changes, clicks and long presses go to top-level handlers together
 * with this state. The card body is drawn inside a Surface whose border, shape and indication
 * change with focus and D-pad mode.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.TvHorizontalCardWindow
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Implements the composable (LazyItemScope, Int) -> Unit function type, so an instance can be
 * given where indexed lazy-list item content is expected. Each call renders the entry of items at
 * that index.
 */
internal class ContinueWatchingItemContent(
    private val items: List<HistoryItem>,
    private val cwHorizontalWindow: TvHorizontalCardWindow?,
    private val continueCardWidth: Dp,
    private val isDpadMode: MutableState<Boolean>,
    private val onOpenContinueWatching: (HistoryItem) -> Unit,
    private val onPlay: (String, String, ContentType) -> Unit,
    private val selectedContinueWatchingId: MutableState<String?>,
    private val historyPosters: MutableState<Map<String, String>>,
    private val continueCoroutineScope: CoroutineScope,
    private val tvActionHistoryItem: MutableState<HistoryItem?>,
    private val onRemoveHistory: (HistoryItem) -> Unit
) {
    /**
     * The opt-in is needed for combinedClickable, which takes the long-press and click lambdas
     * below.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the bounds of items; a stale or out-of-range index throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // These three holders are remembered per item slot, so they start fresh whenever this slot
        // enters composition again.
        val isCwFocused = remember { mutableStateOf(false) }
        val longPressJob = remember { mutableStateOf<Job?>(null) }
        val suppressNextCenterKeyUp = remember { mutableStateOf(false) }
        // The remember keys rebuild the derived state when the input mode, the index or the window
        // instance changes. Off D-pad mode artwork always renders; on TV only cards near the
        // visible window (or any card when there is no window) do.
        val shouldKeepArtwork = remember(isDpadMode.value, index, cwHorizontalWindow) {
            derivedStateOf { !isDpadMode.value || cwHorizontalWindow?.isIndexNearVisible(index) ?: true }
        }
        // Keyed on item.id, so onDispose runs both when the card leaves composition and when a
        // different item takes over this slot. In either case it cancels the old card's pending
        // long-press job.
        DisposableEffect(item.id, effect = LongPressDisposer(longPressJob))
        // Selection is only shown in touch mode. In D-pad mode this is always false, whatever
        // selectedContinueWatchingId holds.
        val isSelected = !isDpadMode.value && selectedContinueWatchingId.value == item.id
        // An entry in historyPosters wins over the item's own URL. A missing key and a key mapped
        // to null both fall back to item.posterUrl.
        val posterUrl = historyPosters.value[item.id] ?: item.posterUrl
        // The when is an expression, so it must cover every ContentType; a new enum value will not
        // compile until it is mapped here.
        val typeIcon = when(item.type) {
            ContentType.LIVE -> Icons.Default.Tv
            ContentType.MOVIE -> Icons.Default.Movie
            ContentType.SERIES -> Icons.Default.LiveTv
        }

        // The height comes from the 16:9 ratio, so a 160.dp card is 90.dp tall. When focused, the
        // border is 2.5.dp white in D-pad mode or 1.8.dp OrangePrimary in touch mode; otherwise it
        // is 0.8.dp white at 10% alpha.
        Surface(
            modifier = Modifier
                .width(continueCardWidth)
                .aspectRatio(16f/9f)
                .then(
                    if (isDpadMode.value) {
                        // This is attached only in D-pad mode. As a preview handler it sees key
                        // events before the card's children, and the handler's Boolean result
                        // decides whether the event is consumed.
                        Modifier.onPreviewKeyEvent(
                            DpadKeyHandler(
                                item = item,
                                continueCoroutineScope = continueCoroutineScope,
                                longPressJob = longPressJob,
                                suppressNextCenterKeyUp = suppressNextCenterKeyUp,
                                tvActionHistoryItem = tvActionHistoryItem
                            )
                        )
                    } else Modifier
                )
                .tvFocusable(
                    shape = RoundedCornerShape(if (isDpadMode.value) 10.dp else 12.dp),
                    scaleOnFocus = if (isDpadMode.value && TvUiUtils.isLowEndTvHardware.value) 1.0f else 1.04f,
                    borderWidth = 0.dp,
                    carouselItemIndex = index,
                    onFocusChange = FocusChangeHandler(isCwFocused, longPressJob, suppressNextCenterKeyUp)
                )
                .combinedClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = if (isDpadMode.value) null else LocalIndication.current,
                    onLongClick = LongPressAction(
                        item = item,
                        longPressJob = longPressJob,
                        isDpadMode = isDpadMode,
                        tvActionHistoryItem = tvActionHistoryItem,
                        selectedContinueWatchingId = selectedContinueWatchingId
                    ),
                    onClick = ContinueWatchingClick(
                        onOpenContinueWatching = onOpenContinueWatching,
                        item = item,
                        onPlay = onPlay,
                        isDpadMode = isDpadMode,
                        tvActionHistoryItem = tvActionHistoryItem,
                        selectedContinueWatchingId = selectedContinueWatchingId
                    )
                ),
            color = Color(0xFF141722),
            tonalElevation = 0.dp,
            border = BorderStroke(
                if (isCwFocused.value) (if (isDpadMode.value) 2.5f else 1.8f).dp else 0.8f.dp,
                if (isCwFocused.value) (if (isDpadMode.value) Color.White else OrangePrimary) else Color.White.copy(alpha = 0.1f)
            ),
            shape = RoundedCornerShape(if (isDpadMode.value) 10.dp else 12.dp)
        ) {
            // Both callbacks and the shared selection state are passed down as well, so the card
            // content can open, play or remove the entry on its own.
            HomeScreenItemContent(
                item = item,
                isSelected = isSelected,
                posterToUse = posterUrl,
                placeholderIcon = typeIcon,
                shouldRenderArtworkState = shouldKeepArtwork,
                isDpadModeState = isDpadMode,
                isItemFocusedState = isCwFocused,
                selectedContinueWatchingId = selectedContinueWatchingId,
                onOpenContinueWatching = onOpenContinueWatching,
                onPlay = onPlay,
                onRemoveHistory = onRemoveHistory
            )
        }
    }
}
