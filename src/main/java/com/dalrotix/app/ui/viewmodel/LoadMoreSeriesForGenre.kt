/*
 * Pages series by genre the same way, merging new TMDB results into the stored list without
 * duplicate ids and always calling onComplete after clearing the loading flag.
 */
package com.dalrotix.app.ui.viewmodel

import android.util.Log
import com.dalrotix.app.data.repository.TmdbRepository

/** Carrega a próxima página de TMDB para um gênero específico de séries. */
suspend fun DalroTixViewModel.loadSeriesGenrePage(
    genreId: Int,
    genreName: String,
    nextPage: Int,
    onComplete: (Boolean) -> Unit
) {
    var success = false
    try {
        val moreSeries = TmdbRepository.getSeriesByCategory(genreId, genreName, nextPage)
        if (moreSeries.isNotEmpty()) {
            val currentList = tmdbSeriesByGenre[genreId] ?: emptyList()
            val merged = (currentList + moreSeries).distinctBy { it.id }
            // An empty fetch skips this block entirely, so both the list and the page counter stay
            // unchanged and success remains false.
            success = merged.size > currentList.size
            tmdbSeriesByGenre[genreId] = merged
            seriesGenreCurrentPage[genreId] = nextPage
        }
    } catch (e: Exception) {
        Log.e("DalroTixViewModel", "Error paginating series genre $genreName: ${e.message}")
    } finally {
        loadingSeriesGenres[genreId] = false
        onComplete(success)
    }
}
