package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    private val trendingMovies: SnapshotStateList<MovieItem> = mutableStateListOf()
    private val popularMovies: SnapshotStateList<MovieItem> = mutableStateListOf()
    private val popularSeries: SnapshotStateList<SeriesItem> = mutableStateListOf()
    private val newReleases: SnapshotStateList<MovieItem> = mutableStateListOf()
    private val dynamicTmdbExploreMovies: SnapshotStateList<MovieItem> = mutableStateListOf()
    private val dynamicTmdbExploreSeries: SnapshotStateList<SeriesItem> = mutableStateListOf()
    internal var dynamicTmdbExploreNextPage = 1

    internal suspend fun enrichDynamicFeaturedBackdrops(
        slotIndex: Int,
        categoryId: String,
        items: List<DynamicFeaturedItem>
    ) {
        val isLiteDensity = TvUiUtils.isDpadModeActive.value
        // Only the first 6 items (D-pad mode) or 10 are considered, and items that already have a
        // preferred backdrop are skipped, so at most 6 or 10 lookups run.
        val targets = items
            .take(if (isLiteDensity) 6 else 10)
            .filter { it.preferredBackdropUrl == null }
        if (targets.isEmpty()) return

        val backdrops = HashMap<String, String>()
        if (isLiteDensity) {
            // In D-pad mode only a few items are looked up, one at a time with a short pause.
            targets.take(3).forEach { item ->
                try {
                    // A TMDB id lookup is tried first; a missing id or a null result falls back to
                    // a title and year search. The IMDb id is passed only when the id starts with
                    // "tt" in any case.
                    val tmdbId = TmdbApiClient.extractTmdbIdFromString(item.id)
                    val imdbId = item.id.takeIf { it.startsWith("tt", ignoreCase = true) }
                    val details = if (item.type == ContentType.SERIES) {
                        tmdbId?.let { TmdbApiClient.getSeriesDetailsById(it) }
                            ?: TmdbApiClient.getSeriesDetails(item.title, item.year, imdbId)
                    } else {
                        tmdbId?.let { TmdbApiClient.getMovieDetailsById(it) }
                            ?: TmdbApiClient.getMovieDetails(item.title, item.year, imdbId)
                    }
                    // A backdrop is kept only if it is non-blank and differs from the poster, so a
                    // poster is never applied as a backdrop.
                    details?.backdrop?.takeIf { it.isNotBlank() && it != item.posterUrl }?.let {
                        backdrops[item.id] = it
                    }
                } catch (_: Exception) {
                }
                // The pause runs after every item, so three lookups add about 360 ms.
                delay(120)
            }
            // When nothing was found, the switch to the main thread and the apply step are both
            // skipped.
            if (backdrops.isEmpty()) return
            withContext(Dispatchers.Main) {
                applyDynamicBackdrops(slotIndex, categoryId, backdrops)
            }
            return
        }

        // All lookups run at once, and this scope waits for every one to finish before the results
        // are applied.
        coroutineScope {
            targets.map { item ->
                async {
                    try {
                        val tmdbId = TmdbApiClient.extractTmdbIdFromString(item.id)
                        val imdbId = item.id.takeIf { it.startsWith("tt", ignoreCase = true) }
                        val details = if (item.type == ContentType.SERIES) {
                            tmdbId?.let { TmdbApiClient.getSeriesDetailsById(it) }
                                ?: TmdbApiClient.getSeriesDetails(item.title, item.year, imdbId)
                        } else {
                            tmdbId?.let { TmdbApiClient.getMovieDetailsById(it) }
                                ?: TmdbApiClient.getMovieDetails(item.title, item.year, imdbId)
                        }
                        details?.backdrop?.takeIf { it.isNotBlank() && it != item.posterUrl }?.let {
                            backdrops[item.id] = it
                        }
                    } catch (_: Exception) {
                    }
                }
            }.awaitAll()
        }

        if (backdrops.isEmpty()) return
        withContext(Dispatchers.Main) {
            applyDynamicBackdrops(slotIndex, categoryId, backdrops)
        }
    }

    private fun MovieItem.toDynamicFeaturedItem(categoryTitle: String) = DynamicFeaturedItem(
        id = id,
        title = name,
        type = ContentType.MOVIE,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl,
        year = year,
        rating = rating,
        categoryTitle = category.ifBlank { categoryTitle },
        description = description,
        movieItem = this
    )

    private fun SeriesItem.toDynamicFeaturedItem(categoryTitle: String) = DynamicFeaturedItem(
        id = id,
        title = name,
        type = ContentType.SERIES,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl,
        year = year,
        rating = rating,
        categoryTitle = category.ifBlank { categoryTitle },
        description = description,
        seriesItem = this
    )

    fun prepareDynamicFeaturedTmdbExplore(state: DynamicFeaturedState) {
        // Paging restarts at 2 because the seeded list stands in for page 1.
        dynamicTmdbExploreNextPage = 2
        // Series sources fill only the series list and all other sources fill only the movie list.
        // Both lists are cleared so the other one stays empty.
        if (state.sourceType == DynamicFeaturedSourceType.TMDB_POPULAR_SERIES ||
            state.sourceType == DynamicFeaturedSourceType.TMDB_TRENDING_SERIES
        ) {
            dynamicTmdbExploreMovies.clear()
            dynamicTmdbExploreSeries.clear()
            val sourceItems = when (state.sourceType) {
                // Popular series uses the whole loaded list. Other series sources use the state's
                // items and drop any without a series item.
                DynamicFeaturedSourceType.TMDB_POPULAR_SERIES -> popularSeries.toList()
                else -> state.items.mapNotNull { it.seriesItem }
            }
            // Duplicate ids keep their first occurrence.
            dynamicTmdbExploreSeries.addAll(sourceItems.distinctBy { it.id })
        } else {
            dynamicTmdbExploreSeries.clear()
            dynamicTmdbExploreMovies.clear()
            val sourceItems = when (state.sourceType) {
                DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES -> trendingMovies.toList()
                DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES -> popularMovies.toList()
                DynamicFeaturedSourceType.TMDB_NEW_RELEASES -> newReleases.toList()
                else -> state.items.mapNotNull { it.movieItem }
            }
            dynamicTmdbExploreMovies.addAll(sourceItems.distinctBy { it.id })
        }
    }

}
