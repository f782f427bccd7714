/*
 * Captures a slot config, the list state and the shared load-more flag, and on each call forwards
 * them to seriesCarouselLambda0, returning its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

class SeriesCarouselLambda0(
    private val config: StremioTvSlotConfig,
    private val listState: LazyListState,
    private val shouldLoadMore: MutableState<Boolean>,
) : () -> Any? {
    override fun invoke(): Any? {
        return seriesCarouselLambda0(config, listState, shouldLoadMore)
    }
}
