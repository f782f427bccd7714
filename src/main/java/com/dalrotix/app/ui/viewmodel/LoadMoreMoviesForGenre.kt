/*
 * Fetches one more TMDB page of movies for a genre, merges it into the stored list by id, and
 * always clears the loading flag and reports the outcome.
 */
package com.dalrotix.app.ui.viewmodel

import android.util.Log
import com.dalrotix.app.data.repository.TmdbRepository

/** Carrega a próxima página de TMDB para um gênero específico de filmes. */
suspend fun DalroTixViewModel.loadMovieGenrePage(
    genreId: Int,
    genreName: String,
    nextPage: Int,
    onComplete: (Boolean) -> Unit
) {
    var success = false
    try {
        val moreMovies = TmdbRepository.getMoviesByCategory(genreId, genreName, nextPage)
        if (moreMovies.isNotEmpty()) {
            val currentList = tmdbMoviesByGenre[genreId] ?: emptyList()
            val merged = (currentList + moreMovies).distinctBy { it.id }
            // Success needs at least one new id: 20 stored plus 20 fetched, all repeats, leaves
            // 20, so false, yet the page still advances.
            success = merged.size > currentList.size
            tmdbMoviesByGenre[genreId] = merged
            movieGenreCurrentPage[genreId] = nextPage
        }
    } catch (e: Exception) {
        Log.e("DalroTixViewModel", "Error paginating movie genre $genreName: ${e.message}")
    } finally {
        loadingMovieGenres[genreId] = false
        onComplete(success)
    }
}
