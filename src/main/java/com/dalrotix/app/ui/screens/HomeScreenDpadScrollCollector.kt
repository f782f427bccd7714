package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

/**
 * Fora do modo D-pad, acompanha se a lista da home está no topo e atualiza o deslocamento do header.
 */
@Composable
internal fun HomeScreenDpadScrollCollector(
    isDpadMode: MutableState<Boolean>,
    homeListState: LazyListState,
    touchHeaderOffsetPx: MutableFloatState,
) {
    // ── Mostrar o header quando a lista volta ao topo ──
    LaunchedEffect(isDpadMode.value) {
        // LaunchedEffect restarts whenever isDpadMode changes and cancels the previous collector,
        // so in D-pad mode nothing resets the header offset.
        if (!isDpadMode.value) {
            snapshotFlow {
                // Only the exact top (index 0, offset 0) resets the offset; false values are
                // ignored, so scrolling away never changes it here.
                homeListState.firstVisibleItemIndex == 0 &&
                homeListState.firstVisibleItemScrollOffset == 0
            }.collect { home -> if (home) touchHeaderOffsetPx.value = 0f }
        }
    }
}
