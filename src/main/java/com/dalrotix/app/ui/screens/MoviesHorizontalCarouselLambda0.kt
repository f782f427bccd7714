package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

/**
 * Builds the carousel's slot callback, which captures the row slot config,
 * the list state and a state holder of the carousel.
 */
internal fun <T> stremioCarouselSlotHandler(
    rowSlotConfig: StremioTvSlotConfig,
    listState: LazyListState,
    state: MutableState<*>,
    handler: (StremioTvSlotConfig, LazyListState, MutableState<*>) -> T,
): () -> T = { handler(rowSlotConfig, listState, state) }
