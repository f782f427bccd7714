/*
 * Draws a horizontally scrolling row of seven skeleton cards for one catalog entry. Scroll
 * position lives in the caller's list state, and padding and spacing follow the TV and
 * compact-phone flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

/** Fila de placeholders (skeleton) para una entrada del hub. */
@Composable
private fun SkeletonRowContent(
    trailingRowEndPadding: Dp,
    isCompactPhone: Boolean,
    skelListState: LazyListState,
    keyPrefix: String,
    entry: NormalizedCatalogEntry,
    isTvMode: Boolean
) {
    // On TV, 10 dp pads both top and bottom; otherwise only a 2 dp bottom gap is added. The end
    // inset comes from the caller.
    val skelContentPadding = PaddingValues(
        start = 16.dp,
        end = trailingRowEndPadding,
        top = if (isTvMode) 10.dp else 0.dp,
        bottom = if (isTvMode) 10.dp else 2.dp
    )
    // Compact phones get tighter gaps: 8 dp instead of 14 dp.
    val skelSpacing = if (isCompactPhone) 8.dp else 14.dp
    LazyRow(
        state = skelListState,
        contentPadding = skelContentPadding,
        horizontalArrangement = Arrangement.spacedBy(skelSpacing),
        modifier = Modifier.fillMaxWidth()
    ) {
        // Each key joins the prefix, the entry key and the index, so prefix "a", entry "k" and j =
        // 3 give "skel_a_k_3". This keeps all seven keys distinct within the row.
        items(
            count = 7,
            key = { j -> "skel_${keyPrefix}_${entry.key}_$j" }
        ) {
            CarouselCardSkeleton()
        }
    }
}
