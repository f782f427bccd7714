package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class DalroTixViewModel @Inject constructor(
    application: Application,
    private val db: AppDatabase,
) : AndroidViewModel(application) {
    private var refreshFeaturedBannersJob: Job? = null
    private var selectPlaylistJob: Job? = null
    private var selectPlaylistGeneration: Long = 0

    private val movies: SnapshotStateList<MovieItem> = mutableStateListOf()
    private val seriesList: SnapshotStateList<SeriesItem> = mutableStateListOf()

    // Fast lookup maps for O(1) local availability checks by cleaned title
    val movieCleanMap = ConcurrentHashMap<String, MovieItem>()
    val seriesCleanMap = ConcurrentHashMap<String, SeriesItem>()

    fun selectPlaylist(playlistId: String, showLoadingOverlay: Boolean = true) {
        activePlaylistId = playlistId
        // Each call takes a new generation number, cancels the previous load and passes the number
        // to the new one, so a load can compare it with the latest value.
        val generation = ++selectPlaylistGeneration
        selectPlaylistJob?.cancel()
        selectPlaylistJob = viewModelScope.launch {
            loadSelectedPlaylist(showLoadingOverlay, playlistId, generation)
        }
    }

    private suspend fun loadSeriesPaged(playlistId: String): List<SeriesItem> {
        val result = mutableListOf<SeriesItem>()
        var offset = 0
        var pageSize = 150
        while (true) {
            try {
                val page = db.seriesDao().getSeriesForPlaylistPaged(playlistId, pageSize, offset)
                if (page.isEmpty()) break
                result.addAll(page)
                // A short page means the end is reached. For example, 320 rows come back as 150,
                // 150 and 20, and the loop stops after the 20 without another query.
                if (page.size < pageSize) break
                offset += page.size
            } catch (e: Throwable) {
                // Retry the same offset once with a smaller page before giving up
                if (pageSize > 25) {
                    pageSize = 25
                    continue
                }
                android.util.Log.w("DalroTixViewModel", "Erro ao paginar séries em $offset: ${e.message}")
                break
            }
        }
        return result
    }

    // =========================
    // LOCAL INVENTORY LOOKUP
    // =========================
    
    fun findLocalMovieStream(name: String, year: String?): MovieItem? {
        if (name.isBlank()) return null
        val cleanTarget = com.dalrotix.app.util.SmartMatch.cleanTitle(name).first
        if (cleanTarget.isNotBlank()) {
            // 1. Try O(1) exact map match first
            val direct = movieCleanMap[cleanTarget]
            // A map hit is still checked with evaluateMatch, so a matching cleaned title alone
            // never returns an item whose year or other fields disagree.
            if (direct != null && com.dalrotix.app.util.SmartMatch.evaluateMatch(direct.name, direct.category, direct.year, name, null, year, null).isMatch) {
                return direct
            }
        }
        
        // 2. Fall back to scoring every loaded movie
        var bestMatch: MovieItem? = null
        // Only scores of 65 or more can win. Because the test is strict, an equal later score
        // keeps the earlier item.
        var highestScore = 64
        
        // Iterates over a copy, so changes to the state list cannot disturb the loop.
        movies.toList().forEach { m ->
            val matchResult = com.dalrotix.app.util.SmartMatch.evaluateMatch(m.name, m.category, m.year, name, null, year, null)
            if (matchResult.isMatch && matchResult.score > highestScore) {
                highestScore = matchResult.score
                bestMatch = m
                if (highestScore >= 95) return bestMatch // Found near-perfect match
            }
        }
        return bestMatch
    }

    fun findLocalSeries(name: String, year: String?): SeriesItem? {
        if (name.isBlank()) return null
        val cleanTarget = com.dalrotix.app.util.SmartMatch.cleanTitle(name).first
        if (cleanTarget.isNotBlank()) {
            // 1. Try O(1) exact map match first
            val direct = seriesCleanMap[cleanTarget]
            if (direct != null && com.dalrotix.app.util.SmartMatch.evaluateMatch(direct.name, direct.category, direct.year, name, null, year, null).isMatch) {
                return direct
            }
        }

        // 2. Fall back to scoring every loaded series
        var bestMatch: SeriesItem? = null
        // Same threshold as for movies: a score must be at least 65, and the first of equal scores
        // wins.
        var highestScore = 64
        
        seriesList.toList().forEach { s ->
            val matchResult = com.dalrotix.app.util.SmartMatch.evaluateMatch(s.name, s.category, s.year, name, null, year, null)
            if (matchResult.isMatch && matchResult.score > highestScore) {
                highestScore = matchResult.score
                bestMatch = s
                if (highestScore >= 95) return bestMatch // Found near-perfect match
            }
        }
        return bestMatch
    }

    // =========================
    // FEATURED BANNERS
    // =========================

fun refreshFeaturedBanners(
                    playlistId: String = activePlaylistId ?: "__home_showcase__",
                    forceRefresh: Boolean = false
                ) {
                    // Without forceRefresh, calls made while a refresh is running are dropped
                    // rather than restarting it.
                    if (!forceRefresh && refreshFeaturedBannersJob?.isActive == true) return
                    val targetId = playlistId.ifBlank { "__home_showcase__" }
                    refreshFeaturedBannersJob?.cancel()
                    refreshFeaturedBannersJob = viewModelScope.launch {
                        // The loading flag is raised only when no banners are shown yet, so a
                        // refresh keeps the current banners visible.
                        isLoadingFeaturedBanners = featuredBannerItems.isEmpty()
                        
                        try {
                            withContext(Dispatchers.IO) {
                                refreshFeaturedBannerCategories(targetId)
                            }
                        } catch (e: kotlinx.coroutines.CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            android.util.Log.e("DalroTixViewModel", "Error refreshing TMDb categories: ${e.message}", e)
                        } finally {
                            isLoadingFeaturedBanners = false
                        }
                    }
                }

    private fun buildLocalFallbackBanners(
                    currentMovies: List<MovieItem>,
                    currentSeries: List<SeriesItem>
                ): List<HeroBannerItem> {
                    val banners = mutableListOf<HeroBannerItem>()

                    // Takes up to 5 movies, then up to 4 series, so the result has at most 9
                    // banners, with movies first. Items without a poster are skipped, which means
                    // posterUrl is non-null below.
                    currentMovies
                        .filter { !it.posterUrl.isNullOrBlank() }
                        .take(5)
                        .forEach { movie ->
                            val cleanCategory = movie.category.takeIf { it.isNotBlank() && it != "Filmes" }
                            banners += HeroBannerItem(
                                id = "movie_${movie.id}",
                                title = movie.name,
                                imageUrl = movie.posterUrl!!,
                                categoryName = movie.category,
                                type = com.dalrotix.app.data.model.ContentType.MOVIE,
                                streamUrl = movie.streamUrl,
                                subtitle = listOfNotNull("FILME", movie.year, movie.rating?.let { "★ $it" }, cleanCategory).joinToString(" • "),
                                description = movie.description,
                                year = movie.year,
                                movie = movie
                            )
                        }

                    currentSeries
                        .filter { !it.posterUrl.isNullOrBlank() }
                        .take(4)
                        .forEach { series ->
                            val cleanCategory = series.category.takeIf { it.isNotBlank() && it != "Séries" }
                            banners += HeroBannerItem(
                                id = "series_${series.id}",
                                title = series.name,
                                imageUrl = series.posterUrl!!,
                                categoryName = series.category,
                                type = com.dalrotix.app.data.model.ContentType.SERIES,
                                streamUrl = series.seasons.firstOrNull()?.episodes?.firstOrNull()?.streamUrl.orEmpty(),
                                subtitle = listOfNotNull("SÉRIE", series.year, series.rating?.let { "★ $it" }, cleanCategory).joinToString(" • "),
                                description = series.description,
                                year = series.year,
                                series = series
                            )
                        }

                    return banners
                }
}
