/*
 * Runs five fetches concurrently in the caller's scope and returns their results together.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadFeaturedBanners(): List<List<TmdbResult>> {
    val d1 = async { fetchTrendingMovies() }
    val d2 = async { fetchTrendingTv() }
    val d3 = async { fetchPopularMovies() }
    val d4 = async { fetchPopularTv() }
    val d5 = async { fetchNowPlayingMovies() }
    // Awaiting in launch order puts trending movies at index 0 through now-playing movies at index
    // 4.
    return listOf(d1.await(), d2.await(), d3.await(), d4.await(), d5.await())
}
