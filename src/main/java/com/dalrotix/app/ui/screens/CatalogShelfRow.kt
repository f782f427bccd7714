/*
 * Draws a loading placeholder shelf: a full-width horizontal row of seven skeleton cards for one
 * catalog entry, scrolled by the caller's list state. In D-pad mode the row gets more vertical
 * padding, and the first card becomes focusable and writes its focus changes into the caller's
 * restore-focus flag.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.util.tvFocusable

@Composable
internal fun CatalogShelfRow(
    trailingRowEndPadding: Dp,
    isCompactPhone: Boolean,
    skelListState: LazyListState,
    entry: NormalizedCatalogEntry,
    isDpadModeState: MutableState<Boolean>,
    restoreFocusOnLoadState: MutableState<Boolean>,
    hasShelfData: Boolean
) {
    // Vertical padding is 10dp top and bottom in D-pad mode, otherwise 0dp top and 2dp bottom;
    // card spacing is 8dp on compact phones and 14dp elsewhere.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        state = skelListState,
        contentPadding = PaddingValues(
            start = 16.dp,
            top = if (isDpadModeState.value)
                10.dp
            else
                0.dp,
            end = trailingRowEndPadding,
            bottom = if (isDpadModeState.value)
                10.dp
            else
                2.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 8.dp else 14.dp)
    ) {
        // Exactly seven slots are drawn, keyed as skel_ plus the entry key plus the slot index, so
        // no two entries or slots share a key.
        items(
            count = 7,
            key = { slot -> "skel_${entry.key}_$slot" }
        ) { index ->
            CarouselCardSkeleton(
                modifier = if (isDpadModeState.value && index == 0) {
                    // Only the first skeleton card is focusable in D-pad mode
                    Modifier.tvFocusable(
                        shape = RoundedCornerShape(12.dp),
                        scaleOnFocus = 1f,
                        onFocusChange = { focused ->
                            if (focused) {
                                // Gaining focus always sets the flag.
                                restoreFocusOnLoadState.value = true
                            } else if (!hasShelfData) {
                                // Losing focus clears the flag only while the shelf has no data;
                                // once data exists, the flag keeps its value.
                                restoreFocusOnLoadState.value = false
                            }
                        }
                    )
                } else Modifier
            )
        }
    }
}
