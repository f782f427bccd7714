/*
 * Builds the home screen's continue-watching section: a header, then a horizontally scrolling row
 * of history cards sized by D-pad mode and screen width. The caller owns the mode flag, the poster
 * map, the coroutine scope and the TV action item, and this code passes them on to
 * ContinueWatchingRow unchanged. In D-pad mode the header gains a pill with a delete hint, while
 * touch layouts pull the whole section upward. The list scroll state is created here so that the
 * slot provider and the row share one instance.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Reading isDpadMode.value during composition means toggling it recomposes the section, switching
 * the pull-up, card width, header and spacing together.
 */
@Composable
internal fun HomeScreenContinueWatching(
    isDpadMode: MutableState<Boolean>,
    trailingRowEndPadding: Dp,
    history: List<HistoryItem>,
    onOpenContinueWatching: (HistoryItem) -> Unit,
    onPlay: (String, String, ContentType) -> Unit,
    historyPosters: MutableState<Map<String, String>>,
    continueCoroutineScope: CoroutineScope,
    tvActionHistoryItem: MutableState<HistoryItem?>,
    onRemoveHistory: (HistoryItem) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (isDpadMode.value) {
                    // D-pad layouts keep the natural measured size and position.
                    Modifier
                } else {
                    // Pull the section up by 24dp on touch layouts
                    Modifier.layout { measurable, constraints ->
                        val p = measurable.measure(constraints)
                        // roundToPx uses the current density, so 24dp at density 2.0 gives 48px.
                        val pullUp = 24.dp.roundToPx()
                        // Reporting the reduced height moves the following siblings up as well. A
                        // 200px child with a 48px pull reports 152px, and coerceAtLeast stops a
                        // child shorter than the pull from giving a negative height.
                        layout(p.width, (p.height - pullUp).coerceAtLeast(0)) {
                            // Placing the child at -pullUp draws its top 24dp above the section's
                            // own bounds, over whatever comes before it.
                            p.placeRelative(0, -pullUp)
                        }
                    }
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
                        // screenWidthDp is read from the configuration, so a rotation or resize
                        // recomputes the card width below.
                        val sectionConfiguration = LocalConfiguration.current
                        val w = sectionConfiguration.screenWidthDp
                        // Compact means a touch layout narrower than 600dp. D-pad mode is never
                        // compact, whatever the width.
                        val isCompactSection = !isDpadMode.value && w < 600
                        // The width is a fraction of the screen width, clamped per mode. A D-pad
                        // screen of 960dp gives 259.2dp, while one of 800dp gives 216dp, which is
                        // raised to 252dp. A compact 360dp screen gives 201.6dp, and a 1000dp
                        // touch screen gives 340dp, which is cut to 275dp.
                        val continueCardWidth = if (isDpadMode.value) {
                            (w * 0.27f).dp.coerceIn(252.dp, 310.dp)
                        } else if (isCompactSection) {
                            (w * 0.56f).dp.coerceIn(196.dp, 240.dp)
                        } else {
                            (w * 0.34f).dp.coerceIn(220.dp, 275.dp)
                        }
                        // This state starts as null and survives recomposition. The row receives
                        // it as its selected-id state, so whatever the row writes persists while
                        // this section stays composed.
                        val continuePosterFailedIds = remember { mutableStateOf<String?>(null) }
                        // The scroll state is hoisted so that the slot provider and the row read
                        // the same scroll position.
                        val continueListState = rememberLazyListState()
                        if (isDpadMode.value) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(end = 16.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                SectionHeader("Continue Assistindo")
                                // A 999dp corner radius is larger than half of any height this
                                // pill reaches, so its ends are fully rounded.
                                Row(
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(999.dp))
                                        .background(Color.White.copy(alpha = 0.08f))
                                        .padding(horizontal = 10.dp, vertical = 4.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Delete,
                                        contentDescription = null,
                                        modifier = Modifier.size(12.dp),
                                        tint = Color.White.copy(alpha = 0.72f)
                                    )
                                    Text(
                                        text = "Segure OK ou pressione MENU para excluir",
                                        color = Color.White.copy(alpha = 0.75f),
                                        fontSize = 10.5.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                        } else {
                            SectionHeader("Continue Assistindo")
                        }
                        // Touch layouts use a tighter gap under the header.
                        Spacer(Modifier.height(if (isDpadMode.value) 4.dp else 2.dp))
                        // The provider gets the same list state as the row, with fixedSlotScroll
                        // turned off.
                        StremioTvFixedSlotProvider(
                            0f,
                            16.dp,
                            continueListState,
                            fixedSlotScroll = false
                        ) {
                            // isCompactSection reaches the row as isCompactPhone, and
                            // continuePosterFailedIds arrives as selectedContinueWatchingIdState.
                            // The mode flag and the other states are passed as MutableState, so
                            // the row can both read and write them.
                            ContinueWatchingRow(
                                history = history,
                                trailingRowEndPadding = trailingRowEndPadding,
                                isCompactPhone = isCompactSection,
                                continueListState = continueListState,
                                isDpadModeState = isDpadMode,
                                continueCardWidth = continueCardWidth,
                                onOpenContinueWatching = onOpenContinueWatching,
                                onPlay = onPlay,
                                selectedContinueWatchingIdState = continuePosterFailedIds,
                                historyPostersState = historyPosters,
                                continueCoroutineScope = continueCoroutineScope,
                                tvActionHistoryItemState = tvActionHistoryItem,
                                onRemoveHistory = onRemoveHistory
                            )
                        }
                    }
}
