/*
 * Fills in series metadata by trying TMDB first and falling back to OMDB, then writes the merged
 * copy both into the cache and into the caller's Ref. TMDB is tried first with an id pulled from
 * series.id, then by cleaned name, year and any IMDb id. OMDB is queried only when both TMDB
 * lookups return null.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.SeriesItem
import kotlin.jvm.internal.Ref

/** Completes missing poster / backdrop / description / year / genre /
 * cast / rating / rated metadata for a series from TMDB → OMDB, memoised
 * in [DalroTixViewModel.seriesMetadataCache].
 *
 * Skipped when a cached entry already exists or the series comes from a
 * custom addon. */
internal suspend fun DalroTixViewModel.loadSeriesMetadata(
    series: SeriesItem,
    targetSeries: SeriesItem,
    updatedSeries: Ref.ObjectRef<SeriesItem>,
    cachedSeries: SeriesItem?,
    isCustomAddonSeries: Boolean
) {
    // When a cached entry exists or the series is from a custom addon, nothing is fetched and
    // updatedSeries keeps whatever the caller put in it.
    if (cachedSeries == null && !isCustomAddonSeries) {
        try {
            val cleanName = sanitizeSeriesName(targetSeries.name)
            var s = targetSeries

            val tmdbIdFromString = com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(series.id)
            // Only ids starting with "tt", in any case, are passed as an IMDb id; any other id
            // gives null here.
            val imdbIdFromString = if (series.id.startsWith("tt", ignoreCase = true)) series.id else null

            var result: com.dalrotix.app.data.api.TmdbResult? = null
            if (tmdbIdFromString != null) result = com.dalrotix.app.data.api.TmdbApiClient.getSeriesDetailsById(tmdbIdFromString)
            if (result == null) result = com.dalrotix.app.data.api.TmdbApiClient.getSeriesDetails(cleanName, series.year, imdbIdFromString, null)

            if (result != null) {
                // Each field falls back to the existing value when TMDB left it null; this branch
                // never sets rated.
                s = s.copy(
                    posterUrl = result.poster ?: s.posterUrl,
                    backdropUrl = result.backdrop ?: s.backdropUrl,
                    year = result.year ?: s.year,
                    genre = result.genre ?: s.genre,
                    rating = result.rating ?: s.rating,
                    description = result.plot ?: s.description,
                    cast = result.cast ?: s.cast
                )
            } else {
                val movieResult = com.dalrotix.app.data.api.OmdbApiClient.getMovieDetails(
                    cleanName, series.year, imdbIdFromString, null, true
                )
                if (movieResult != null) {
                    // A numeric imdbRating such as 8.5 becomes "8.5/10".
                    s = s.copy(
                        posterUrl = movieResult.poster ?: s.posterUrl,
                        year = movieResult.year ?: s.year,
                        genre = movieResult.genre ?: s.genre,
                        rating = movieResult.imdbRating?.let { "$it/10" } ?: s.rating,
                        description = movieResult.plot ?: s.description,
                        cast = movieResult.cast ?: s.cast,
                        rated = movieResult.rated ?: s.rated
                    )
                }
            }
            // The cache is keyed by series.id, not targetSeries.id. It is written even when both
            // lookups failed, storing targetSeries unchanged.
            seriesMetadataCache[series.id] = s
            updatedSeries.element = s
        } catch (e: Exception) {
            // After an exception, neither the cache nor updatedSeries is written.
            android.util.Log.e("DalroTixViewModel", "Error loading series metadata: ${e.message}")
        }
    }
}
