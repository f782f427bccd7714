/*
 * Builds the home screen's featured content from five lists of titles, then shows it and caches
 * it. Hero movies and hero series each give up to ten banners, which are merged, deduplicated by
 * id, shuffled and cut to twelve. Hero movies also form the trending row, and the popular and new
 * lists map straight to movie and series items. Everything goes to applyLoadedContent on the main
 * dispatcher first, and only then is written through HomeCacheManager under the showcase key and
 * the caller's cache id.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.local.HomeCacheManager
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun DalroTixViewModel.refreshFeaturedBannerCategories(effectiveCacheId: String) {
    // The destructuring is positional, so the five lists must come back from loadFeaturedBanners
    // in exactly this order.
    val (heroMovies, heroSeries, popularMovies, popularSeries, newMovies) =
        coroutineScope { loadFeaturedBanners() }

    val bannersFromDb = mutableListOf<HeroBannerItem>()
    heroMovies.take(10).forEach { movie ->
        val title = movie.title ?: return@forEach
        val poster = movie.poster.orEmpty()
        // A null backdrop falls back to the poster. A blank but non-null backdrop is kept here,
        // and imageUrl below then switches to the poster.
        val backdrop = movie.backdrop ?: poster
        val year = movie.year
        val rating = movie.rating
        // listOfNotNull drops a missing year or rating, so a film with year 2023 and no rating
        // gets the badge "FILME • 2023 • TMDb".
        val meta = listOfNotNull(
            "FILME",
            year,
            rating?.let { "★ $it" },
            "TMDb"
        ).joinToString(" • ")
        bannersFromDb.add(
            HeroBannerItem(
                id = "hero_m_${movie.tmdbId}",
                title = title,
                imageUrl = if (backdrop.isNotBlank()) backdrop else poster,
                category = "Filmes em Destaque",
                type = ContentType.MOVIE,
                streamUrl = "",
                badgeInfo = meta,
                overview = movie.plot,
                year = year,
                movieItem = MovieItem(
                    id = "tmdb_m_${movie.tmdbId}",
                    streamUrl = "",
                    name = title,
                    posterUrl = poster,
                    category = "Destaques TMDb",
                    year = year,
                    rating = rating,
                    description = movie.plot,
                    backdropUrl = backdrop
                )
            )
        )
    }
    heroSeries.take(10).forEach { series ->
        val title = series.title ?: return@forEach
        val poster = series.poster.orEmpty()
        val backdrop = series.backdrop ?: poster
        val year = series.year
        val rating = series.rating
        val meta = listOfNotNull(
            "SÉRIE",
            year,
            rating?.let { "★ $it" },
            "TMDb"
        ).joinToString(" • ")
        bannersFromDb.add(
            HeroBannerItem(
                id = "hero_s_${series.tmdbId}",
                title = title,
                imageUrl = if (backdrop.isNotBlank()) backdrop else poster,
                category = "Séries em Destaque",
                type = ContentType.SERIES,
                streamUrl = "",
                badgeInfo = meta,
                overview = series.plot,
                year = year,
                seriesItem = SeriesItem(
                    id = "tmdb_s_${series.tmdbId}",
                    name = title,
                    posterUrl = poster,
                    category = "Destaques TMDb",
                    year = year,
                    rating = rating,
                    description = series.plot,
                    seasons = emptyList(),
                    backdropUrl = backdrop
                )
            )
        )
    }
    // Movie and series ids carry different prefixes, so distinctBy only drops repeated tmdbIds
    // within one kind. The up to twenty candidates are reordered randomly on each refresh before
    // twelve are kept.
    val bannersToShow =
        bannersFromDb.distinctBy { it.id }.shuffled().take(12)

    // Trending uses every hero movie, not just the first ten, and a null title becomes an empty
    // name. The ids match the movieItem ids inside the banners.
    val trendingItems = heroMovies.map { movie ->
        MovieItem(
            id = "tmdb_m_${movie.tmdbId}",
            streamUrl = "",
            name = movie.title ?: "",
            posterUrl = movie.poster,
            category = "Em Alta",
            year = movie.year,
            rating = movie.rating,
            description = movie.plot,
            backdropUrl = movie.backdrop
        )
    }.distinctBy { it.id }

    // Each list is deduplicated by its tmdb id, and the category label sets which row the item
    // belongs to.
    val popularMoviesList = popularMovies.map { movie ->
        MovieItem(
            id = "tmdb_m_${movie.tmdbId}",
            streamUrl = "",
            name = movie.title ?: "",
            posterUrl = movie.poster,
            category = "Populares",
            year = movie.year,
            rating = movie.rating,
            description = movie.plot,
            backdropUrl = movie.backdrop
        )
    }.distinctBy { it.id }
    val popularSeriesList = popularSeries.map { series ->
        SeriesItem(
            id = "tmdb_s_${series.tmdbId}",
            name = series.title ?: "",
            posterUrl = series.poster,
            category = "Populares",
            year = series.year,
            rating = series.rating,
            description = series.plot,
            seasons = emptyList(),
            backdropUrl = series.backdrop
        )
    }.distinctBy { it.id }
    val newMoviesList = newMovies.map { movie ->
        MovieItem(
            id = "tmdb_m_${movie.tmdbId}",
            streamUrl = "",
            name = movie.title ?: "",
            posterUrl = movie.poster,
            category = "Lançamentos",
            year = movie.year,
            rating = movie.rating,
            description = movie.plot,
            backdropUrl = movie.backdrop
        )
    }.distinctBy { it.id }

    // The content is applied before any cache write, so the screen updates even when the early
    // return below skips saving.
    withContext(Dispatchers.Main) {
        applyLoadedContent(
            this@refreshFeaturedBannerCategories,
            bannersToShow,
            trendingItems,
            popularMoviesList,
            popularSeriesList,
            newMoviesList
        )
    }

    // Nothing is cached when both banners and trending are empty, even if the popular or new lists
    // have items.
    if (bannersToShow.isEmpty() && trendingItems.isEmpty()) return

    // The showcase key is always written. The caller's id is written as well only when it differs,
    // which avoids saving the same key twice.
    HomeCacheManager.save(
        getApplication(),
        db,
        "__home_showcase__",
        bannersToShow,
        trendingItems,
        popularMoviesList,
        popularSeriesList,
        newMoviesList
    )
    if (effectiveCacheId != "__home_showcase__") {
        HomeCacheManager.save(
            getApplication(),
            db,
            effectiveCacheId,
            bannersToShow,
            trendingItems,
            popularMoviesList,
            popularSeriesList,
            newMoviesList
        )
    }
}
