/*
 * Holds the carousel state, callbacks, modifier and two change masks, and on each invoke forwards
 * them with the given composer and change value to dynamicFeaturedCarouselBody.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

class DynamicFeaturedCarouselLambda0(
    private val state: DynamicFeaturedState,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onPlay: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val changed0: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // this.changed is the stored mask; the bare changed, passed last, is the invoke argument
        // that shadows it.
        dynamicFeaturedCarouselBody(
            state,
            onOpenSeries,
            onOpenMovie,
            onPlay,
            modifier,
            this.changed,
            changed0,
            composer,
            changed,
        )
    }
}
