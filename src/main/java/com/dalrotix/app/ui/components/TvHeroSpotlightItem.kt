/*
 * Builds one display record for the TV spotlight from four kinds of source: movies, series, hero
 * banner entries and watch history. The movie and series builders trim each optional text field
 * and turn blank ones into null, so callers can test for presence with a plain null check. The
 * banner and history builders first use an attached or matched movie or series through those two
 * builders. They fall back to the source's own fields only when neither is present. Movie and
 * series ids get a type prefix, so a movie and a series with the same raw id stay distinct.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

/**
 * An empty streamUrl means no stream was found. movieItem and seriesItem keep a reference to the
 * source object.
 */
data class TvHeroSpotlightItem(
    val id: String,
    val title: String,
    val backdropUrl: String?,
    val posterUrl: String?,
    val year: String?,
    val genre: String?,
    val rating: String?,
    val description: String?,
    val type: ContentType,
    val streamUrl: String = "",
    val movieItem: MovieItem? = null,
    val seriesItem: SeriesItem? = null,
) {
    companion object {
        fun fromMovie(movie: MovieItem) = TvHeroSpotlightItem(
            id = "movie_${movie.id}",
            title = movie.name,
            backdropUrl = movie.backdropUrl?.trim()?.takeIf { it.isNotBlank() },
            posterUrl = movie.posterUrl?.trim()?.takeIf { it.isNotBlank() },
            year = movie.year?.trim()?.takeIf { it.isNotBlank() },
            // Fall back to the category unless it is a generic catch-all label
            genre = movie.genre?.trim()?.takeIf { it.isNotBlank() }
                ?: movie.category.trim().takeIf {
                    // Example: a category of " filmes " trims to "filmes" and matches "Filmes"
                    // ignoring case, so genre stays null; "Ação" would be used as the genre.
                    it.isNotBlank() && !it.equals("Filmes", ignoreCase = true) && !it.equals("Geral", ignoreCase = true)
                },
            rating = movie.rating?.trim()?.takeIf { it.isNotBlank() },
            description = movie.description?.trim()?.takeIf { it.isNotBlank() },
            type = ContentType.MOVIE,
            streamUrl = movie.streamUrl,
            movieItem = movie,
        )

        /**
         * The stream comes from the first episode of the first season. If there are no seasons or
         * no episodes, the result is "".
         */
        fun fromSeries(series: SeriesItem) = TvHeroSpotlightItem(
            id = "series_${series.id}",
            title = series.name,
            backdropUrl = series.backdropUrl?.trim()?.takeIf { it.isNotBlank() },
            posterUrl = series.posterUrl?.trim()?.takeIf { it.isNotBlank() },
            year = series.year?.trim()?.takeIf { it.isNotBlank() },
            // Fall back to the category unless it is a generic catch-all label
            genre = series.genre?.trim()?.takeIf { it.isNotBlank() }
                ?: series.category.trim().takeIf {
                    it.isNotBlank() && !it.equals("Séries", ignoreCase = true) && !it.equals("Geral", ignoreCase = true)
                },
            rating = series.rating?.trim()?.takeIf { it.isNotBlank() },
            description = series.description?.trim()?.takeIf { it.isNotBlank() },
            type = ContentType.SERIES,
            streamUrl = series.seasons.firstOrNull()?.episodes?.firstOrNull()?.streamUrl ?: "",
            seriesItem = series,
        )

        fun fromHeroBannerItem(item: HeroBannerItem): TvHeroSpotlightItem {
            item.movieItem?.let { movie ->
                val spot = fromMovie(movie)
                // The copy only fills fields that fromMovie left null. Banner values are checked
                // for blankness but are not trimmed.
                return spot.copy(
                    backdropUrl = spot.backdropUrl ?: item.imageUrl.takeIf { it.isNotBlank() },
                    description = spot.description ?: item.overview?.takeIf { it.isNotBlank() },
                    year = spot.year ?: item.year?.takeIf { it.isNotBlank() },
                )
            }
            item.seriesItem?.let { series ->
                val spot = fromSeries(series)
                return spot.copy(
                    backdropUrl = spot.backdropUrl ?: item.imageUrl.takeIf { it.isNotBlank() },
                    description = spot.description ?: item.overview?.takeIf { it.isNotBlank() },
                    year = spot.year ?: item.year?.takeIf { it.isNotBlank() },
                )
            }
            // With no attached item, the banner image serves as both backdrop and poster. The id
            // keeps the banner's own value with no prefix.
            return TvHeroSpotlightItem(
                id = item.id,
                title = item.title,
                backdropUrl = item.imageUrl.takeIf { it.isNotBlank() },
                posterUrl = item.imageUrl.takeIf { it.isNotBlank() },
                year = item.year?.takeIf { it.isNotBlank() },
                genre = item.category.takeIf { it.isNotBlank() },
                rating = null,
                description = item.overview?.takeIf { it.isNotBlank() },
                type = item.type,
                streamUrl = item.streamUrl,
            )
        }

        fun fromHistoryItem(
            historyItem: HistoryItem,
            matchedMovie: MovieItem? = null,
            matchedSeries: SeriesItem? = null,
        ): TvHeroSpotlightItem {
            // A matched movie takes priority over a matched series. Every history field, including
            // its id and stream, is then ignored.
            if (matchedMovie != null) return fromMovie(matchedMovie)
            if (matchedSeries != null) return fromSeries(matchedSeries)
            // This fallback has only a title, poster and stream. The fixed genre label stands in
            // for real metadata.
            return TvHeroSpotlightItem(
                id = "history_${historyItem.id}",
                title = historyItem.title,
                backdropUrl = null,
                posterUrl = historyItem.posterUrl?.takeIf { it.isNotBlank() },
                year = null,
                genre = "Continue Assistindo",
                rating = null,
                description = null,
                type = historyItem.type,
                streamUrl = historyItem.streamUrl,
            )
        }
    }
}
