/*
 * Captures the same carousel state, callbacks, modifier and two change masks as the body wrapper,
 * but its invoke hands them with the composer to dynamicFeaturedCarouselOverlay.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

class DynamicFeaturedCarouselLambda1(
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
        // The field mask goes as this.changed, ahead of changed0; the shadowing invoke argument
        // changed is passed after the composer.
        dynamicFeaturedCarouselOverlay(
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
