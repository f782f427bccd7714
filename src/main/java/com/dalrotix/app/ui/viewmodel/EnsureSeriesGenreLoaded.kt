/*
 * Loads page 1 of one series genre and stores it only when non-empty, so an empty or failed fetch
 * leaves any earlier entry for that genre unchanged.
 */
package com.dalrotix.app.ui.viewmodel

import android.util.Log
import com.dalrotix.app.data.repository.TmdbRepository

internal suspend fun DalroTixViewModel.loadSeriesGenre(genreId: Int, genreName: String) {
    try {
        val freshItems = TmdbRepository.getSeriesByCategory(genreId, genreName, 1)
        if (freshItems.isNotEmpty()) {
            tmdbSeriesByGenre[genreId] = freshItems
            seriesGenreCurrentPage[genreId] = 1
        }
    } catch (e: Exception) {
        Log.e("DalroTixViewModel", "Error lazy loading series genre $genreName: ${e.message}")
    } finally {
        // Cleared on every outcome, so the genre can be requested again.
        loadingSeriesGenres[genreId] = false
    }
}
