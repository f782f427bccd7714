/*
 * Looks up TMDB backdrops for featured items and writes them into one dynamic featured slot.
 * enrichCandidates runs the lookups concurrently, and each lookup writes into a shared map keyed
 * by item id. applyEnrichedBackdrops should run after that map is filled, and it changes the slot
 * only if the slot still shows the same category.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.api.getMovieDetailsById
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

private suspend fun enrichBackdrop(item: DynamicFeaturedItem, enrichedById: HashMap<String, String>) {
    try {
        val tmdbId = TmdbApiClient.extractTmdbIdFromString(item.id)
        // An id starting with "tt" also goes to the title search as an IMDb match; a TMDB id found
        // in the id is tried first.
        val imdbMatch = if (item.id.startsWith("tt", ignoreCase = true)) item.id else null
        val info = if (item.type == ContentType.SERIES) {
            tmdbId?.let { TmdbApiClient.getSeriesDetailsById(it) }
                ?: TmdbApiClient.getSeriesDetails(item.title, item.year, imdbMatch)
        } else {
            tmdbId?.let { TmdbApiClient.getMovieDetailsById(it) }
                ?: TmdbApiClient.getMovieDetails(item.title, item.year, imdbMatch)
        }
        val backdrop = info?.backdrop?.takeIf { it.isNotBlank() }
        // A backdrop equal to the poster is skipped, so that item keeps its poster.
        if (backdrop != null && backdrop != item.posterUrl) {
            // The lock is needed because the async lookups write to the same HashMap.
            synchronized(enrichedById) { enrichedById[item.id] = backdrop }
        }
    } catch (_: Exception) {
        // mantém poster como fallback
    }
}

internal suspend fun CoroutineScope.enrichCandidates(candidates: List<DynamicFeaturedItem>, enrichedById: HashMap<String, String>) {
    // Only the first six are looked up; with ten candidates, four keep their posters.
    candidates.take(6)
        .map { item -> async { enrichBackdrop(item, enrichedById) } }
        .forEach { it.await() }
}

internal fun DalroTixViewModel.applyEnrichedBackdrops(slotIndex: Int, categoryId: String, enrichedById: HashMap<String, String>) {
    val current = dynamicFeaturedSlots.getOrNull(slotIndex) ?: return
    // If the slot was replaced by another category during the lookups, these results are dropped.
    if (current.categoryId != categoryId) return
    val enriched = current.items.map { item ->
        val newBackdrop = enrichedById[item.id] ?: return@map item
        item.copy(
            backdropUrl = newBackdrop,
            movieItem = item.movieItem?.copy(backdropUrl = newBackdrop),
            seriesItem = item.seriesItem?.copy(backdropUrl = newBackdrop)
        )
    }
    dynamicFeaturedSlots[slotIndex] = current.copy(items = enriched)
}
