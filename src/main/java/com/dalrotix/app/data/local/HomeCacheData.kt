/*
 * Groups the featured banners, three movie lists, popular series and a Long timestamp into one
 * immutable value.
 */
package com.dalrotix.app.data.local

import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

data class HomeCacheData(
    val featuredBanners: List<HeroBannerItem>,
    val trendingMovies: List<MovieItem>,
    val popularMovies: List<MovieItem>,
    val popularSeries: List<SeriesItem>,
    val newReleases: List<MovieItem>,
    val timestamp: Long
)
