/*
 * Copies each freshly loaded section list into the matching list held by the view model, leaving a
 * section untouched when its load returned nothing.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

// Only non-empty results replace the content currently shown.
internal fun applyLoadedContent(
    model: DalroTixViewModel,
    finalBanners: List<HeroBannerItem>,
    finalTrending: List<MovieItem>,
    finalPopMovies: List<MovieItem>,
    finalPopSeries: List<SeriesItem>,
    finalReleases: List<MovieItem>
) {
    with(model) {
        // Clear then addAll replaces the list's contents in place rather than assigning a new
        // list; for example, an empty finalTrending leaves trendingMovies unchanged.
        if (finalBanners.isNotEmpty()) { featuredBannerItems.clear(); featuredBannerItems.addAll(finalBanners) }
        if (finalTrending.isNotEmpty()) { trendingMovies.clear(); trendingMovies.addAll(finalTrending) }
        if (finalPopMovies.isNotEmpty()) { popularMovies.clear(); popularMovies.addAll(finalPopMovies) }
        if (finalPopSeries.isNotEmpty()) { popularSeries.clear(); popularSeries.addAll(finalPopSeries) }
        if (finalReleases.isNotEmpty()) { newReleases.clear(); newReleases.addAll(finalReleases) }
    }
}
