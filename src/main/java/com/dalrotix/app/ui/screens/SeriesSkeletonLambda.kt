/*
 * Fills a lazy list scope with seven placeholder series cards, each keyed by skeletonKey from the
 * genre and the index.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

private class SeriesSkeletonLambda(
    private val genreId: Int,
    private val config: StremioTvSlotConfig,
    private val isTvMode: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
    scope.items(7, key = { idx -> skeletonKey(genreId, idx) }) {
        // The TV flag is read from the shared state each time a card is composed.
        skeletonSeriesCard(config, isTvMode.value)
    }
}


}
