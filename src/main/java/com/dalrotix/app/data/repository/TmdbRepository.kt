/*
 * Turns TMDB category, genre and search results into the app's MovieItem and SeriesItem models,
 * running each call on Dispatchers.IO. The category list functions put four synthetic negative IDs
 * ahead of the genres returned by the API. The by-category functions send a negative ID to a fixed
 * list endpoint and any other ID to genre discovery. Category pages are kept in two concurrent
 * maps keyed by media kind, ID and page, while searches always hit the API. Every mapping drops
 * results without an ID or a non-blank title and removes duplicates by the derived ID.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.api.getMovieGenres
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TmdbRepository {

    // Dynamic categories map to TMDB list endpoints
    const val GENRE_ID_TRENDING = -1
    /**
     * These negative values are matched first in the by-category when blocks; any other ID,
     * including the positive ones from the genre endpoints, falls through to discovery.
     */
    const val GENRE_ID_POPULAR = -2
    const val GENRE_ID_TOP_RATED = -3
    const val GENRE_ID_NOW_PLAYING = -4

    /**
     * Keys look like "m_-1_p2" for trending movies page 2 or "s_18_p1" for series genre 18 page 1.
     * Nothing in this object removes entries, so each distinct genre and page stays cached for the
     * life of the process.
     */
    private val movieGenrePagesCache = ConcurrentHashMap<String, List<MovieItem>>()
    private val seriesGenrePagesCache = ConcurrentHashMap<String, List<SeriesItem>>()

    /**
     * The four fixed categories always come first, in this order, followed by whatever the API
     * returns. Their names do not affect lookups, because only the ID drives getMoviesByCategory.
     */
    suspend fun getDynamicMovieCategories(): List<TmdbGenre> = withContext(Dispatchers.IO) {
        val custom = listOf(
            TmdbGenre(GENRE_ID_TRENDING, "Em Alta na Semana"),
            TmdbGenre(GENRE_ID_POPULAR, "Filmes Populares"),
            TmdbGenre(GENRE_ID_NOW_PLAYING, "Lançamentos nos Cinemas"),
            TmdbGenre(GENRE_ID_TOP_RATED, "Aclamação da Crítica")
        )
        val apiGenres = TmdbApiClient.getMovieGenres()
        custom + apiGenres
    }

    /**
     * Mirrors the movie version, but it reads the TV genre list and uses series labels for the
     * same four IDs.
     */
    suspend fun getDynamicSeriesCategories(): List<TmdbGenre> = withContext(Dispatchers.IO) {
        val custom = listOf(
            TmdbGenre(GENRE_ID_TRENDING, "Séries em Alta"),
            TmdbGenre(GENRE_ID_POPULAR, "Mais Assistidas"),
            TmdbGenre(GENRE_ID_NOW_PLAYING, "No Ar Hoje"),
            TmdbGenre(GENRE_ID_TOP_RATED, "Mais Votadas")
        )
        val apiGenres = TmdbApiClient.getTvGenres()
        custom + apiGenres
    }

    suspend fun getMoviesByCategory(genreId: Int, genreName: String, page: Int = 1): List<MovieItem> = withContext(Dispatchers.IO) {
        // The "m_" prefix keeps movie pages apart from series pages that share the same genre and
        // page numbers.
        val cacheKey = "m_${genreId}_p${page}"
        // A cache hit returns straight away with no network call. Two concurrent misses for the
        // same key will both fetch, and the last one to finish overwrites the entry.
        movieGenrePagesCache[cacheKey]?.let { if (it.isNotEmpty()) return@withContext it }

        // For example, genreId -4 requests now-playing movies, while 28 requests a discover query
        // for genre 28 at the same page.
        val tmdbResults = when (genreId) {
            GENRE_ID_TRENDING -> TmdbApiClient.getTrendingMovies(page)
            GENRE_ID_POPULAR -> TmdbApiClient.getPopularMovies(page)
            GENRE_ID_NOW_PLAYING -> TmdbApiClient.getNowPlayingMovies(page)
            GENRE_ID_TOP_RATED -> TmdbApiClient.getTopRatedMovies(page)
            else -> TmdbApiClient.discoverMoviesByGenre(genreId, page)
        }

        // A result is skipped when tmdbId is null or the title is null or blank. The id is
        // prefixed "tmdb_m_", so TMDB movie 550 becomes "tmdb_m_550".
        val movies = tmdbResults.mapNotNull { res ->
            val tmdbId = res.tmdbId ?: return@mapNotNull null
            val cleanTitle = res.title?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            
            // When backdrop is missing, the poster URL fills in for it. Category and genre both
            // take the caller's genreName.
            MovieItem(
                id = "tmdb_m_$tmdbId",
                playlistId = "",
                name = cleanTitle,
                "",
                posterUrl = res.poster,
                backdropUrl = res.backdrop ?: res.poster,
                category = genreName,
                year = res.year,
                genre = genreName,
                rating = res.rating,
                description = res.plot
            )
        }.distinctBy { it.id } // Deduplicate movies by ID
        
        // Empty pages are never stored, so a page that came back empty is fetched again on the
        // next call rather than being served empty from the cache.
        if (movies.isNotEmpty()) {
            movieGenrePagesCache[cacheKey] = movies
        }
        movies
    }

    suspend fun getSeriesByCategory(genreId: Int, genreName: String, page: Int = 1): List<SeriesItem> = withContext(Dispatchers.IO) {
        // Uses the "s_" prefix so series pages cannot collide with movie keys in a shared naming
        // scheme.
        val cacheKey = "s_${genreId}_p${page}"
        seriesGenrePagesCache[cacheKey]?.let { if (it.isNotEmpty()) return@withContext it }

        val tmdbResults = when (genreId) {
            GENRE_ID_TRENDING -> TmdbApiClient.getTrendingTv(page)
            GENRE_ID_POPULAR -> TmdbApiClient.getPopularTv(page)
            // NOW_PLAYING maps to airing-today for TV, matching the "No Ar Hoje" label above.
            GENRE_ID_NOW_PLAYING -> TmdbApiClient.getAiringTodayTv(page)
            GENRE_ID_TOP_RATED -> TmdbApiClient.getTopRatedTv(page)
            else -> TmdbApiClient.discoverTvByGenre(genreId, page)
        }

        // Same filtering as movies. Seasons start empty, because no episode data is fetched here.
        val seriesList = tmdbResults.mapNotNull { res ->
            val tmdbId = res.tmdbId ?: return@mapNotNull null
            val cleanTitle = res.title?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            
            SeriesItem(
                id = "tmdb_s_$tmdbId",
                playlistId = "",
                name = cleanTitle,
                posterUrl = res.poster,
                backdropUrl = res.backdrop ?: res.poster,
                category = genreName,
                year = res.year,
                genre = genreName,
                rating = res.rating,
                description = res.plot,
                seasons = emptyList()
            )
        }.distinctBy { it.id } // Deduplicate series by ID
        
        if (seriesList.isNotEmpty()) {
            seriesGenrePagesCache[cacheKey] = seriesList
        }
        seriesList
    }

    /**
     * Search results skip the cache. They get fixed category and genre labels, since no genre
     * context is passed in.
     */
    suspend fun searchMovies(query: String, page: Int = 1): List<MovieItem> = withContext(Dispatchers.IO) {
        val results = TmdbApiClient.searchMovies(query, page)
        results.mapNotNull { res ->
            val tmdbId = res.tmdbId ?: return@mapNotNull null
            val cleanTitle = res.title?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            
            MovieItem(
                id = "tmdb_m_$tmdbId",
                playlistId = "",
                name = cleanTitle,
                "",
                posterUrl = res.poster,
                backdropUrl = res.backdrop ?: res.poster,
                category = "Filmes TMDB",
                year = res.year,
                genre = "Filme",
                rating = res.rating,
                description = res.plot
            )
        }.distinctBy { it.id } // Deduplicate search results
    }

    suspend fun searchSeries(query: String, page: Int = 1): List<SeriesItem> = withContext(Dispatchers.IO) {
        val results = TmdbApiClient.searchTvShows(query, page)
        results.mapNotNull { res ->
            val tmdbId = res.tmdbId ?: return@mapNotNull null
            val cleanTitle = res.title?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            
            SeriesItem(
                id = "tmdb_s_$tmdbId",
                playlistId = "",
                name = cleanTitle,
                posterUrl = res.poster,
                backdropUrl = res.backdrop ?: res.poster,
                category = "Séries TMDB",
                year = res.year,
                genre = "Série",
                rating = res.rating,
                description = res.plot,
                seasons = emptyList()
            )
        }.distinctBy { it.id } // Deduplicate search results
    }

    /**
     * One API call returns mixed media types. They are split into two lists while keeping the
     * order in which results arrived.
     */
    suspend fun searchMulti(query: String, page: Int = 1): Pair<List<MovieItem>, List<SeriesItem>> =
        withContext(Dispatchers.IO) {
            val results = TmdbApiClient.searchMulti(query, page)
            val movies = mutableListOf<MovieItem>()
            val series = mutableListOf<SeriesItem>()

            results.forEach { res ->
                val tmdbId = res.tmdbId ?: return@forEach
                val cleanTitle = res.title?.takeIf { it.isNotBlank() } ?: return@forEach

                if (res.mediaType == "tv") {
                    series.add(
                        SeriesItem(
                            id = "tmdb_s_$tmdbId",
                            playlistId = "",
                            name = cleanTitle,
                            posterUrl = res.poster,
                            backdropUrl = res.backdrop ?: res.poster,
                            category = "Séries TMDB",
                            year = res.year,
                            genre = "Série",
                            rating = res.rating,
                            description = res.plot,
                            seasons = emptyList()
                        )
                    )
                } else {
                    // Qualquer mediaType diferente de "tv" é tratado como filme
                    movies.add(
                        MovieItem(
                            id = "tmdb_m_$tmdbId",
                            playlistId = "",
                            name = cleanTitle,
                            "",
                            posterUrl = res.poster,
                            backdropUrl = res.backdrop ?: res.poster,
                            category = "Filmes TMDB",
                            year = res.year,
                            genre = "Filme",
                            rating = res.rating,
                            description = res.plot
                        )
                    )
                }
            }

            // Duplicates are removed within each list separately. The differing id prefixes
            // already stop a movie and a series that share a TMDB number from clashing.
            Pair(
                movies.distinctBy { it.id },
                series.distinctBy { it.id }
            )
        }
}
