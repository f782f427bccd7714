/*
 * Fetches one TMDB page of movies or series for a dynamic featured genre and appends only items
 * whose ids are not already in the model's explore list.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.repository.TmdbRepository

internal suspend fun loadMoreDynamicFeaturedTmdbPage(
    isSeries: Boolean,
    genreId: Int,
    state: DynamicFeaturedState,
    page: Int,
    model: DalroTixViewModel
) {
    try {
        if (isSeries) {
            val res = TmdbRepository.getSeriesByCategory(genreId, state.title, page)
            val existingIds = model.dynamicTmdbExploreSeries.map { it.id }.toSet()
            model.dynamicTmdbExploreSeries.addAll(res.filter { it.id !in existingIds })
        } else {
            val res = TmdbRepository.getMoviesByCategory(genreId, state.title, page)
            val existingIds = model.dynamicTmdbExploreMovies.map { it.id }.toSet()
            model.dynamicTmdbExploreMovies.addAll(res.filter { it.id !in existingIds })
        }
        // This line runs only when the fetch succeeds, so after a failure the next page number
        // stays unchanged while the finally block still clears the loading flag.
        model.dynamicTmdbExploreNextPage = page + 1
    } finally {
        model.isLoadingDynamicTmdbExplore = false
    }
}
