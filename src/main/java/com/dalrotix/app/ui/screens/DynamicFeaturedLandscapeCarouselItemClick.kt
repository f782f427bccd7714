/*
 * Click action for a featured card that opens the series or movie it holds.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

internal class DynamicFeaturedLandscapeCarouselItemClick(
    private val item: DynamicFeaturedItem,
    private val onOpenSeries: (SeriesItem) -> Unit,
    private val onOpenMovie: (MovieItem) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // A SERIES item with a null seriesItem falls to the movie branch; with both null the click
        // does nothing.
        if (item.type == ContentType.SERIES && item.seriesItem != null) onOpenSeries(item.seriesItem) else {
            if (item.movieItem != null) onOpenMovie(item.movieItem)
        }
    }
}
