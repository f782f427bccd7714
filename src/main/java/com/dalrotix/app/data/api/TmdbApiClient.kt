/*
 * Wraps TMDB v3 HTTP requests and turns movie and series JSON into TmdbResult values. Every
 * request shown here goes through fetchJson, which runs on the IO dispatcher, adds the key and
 * Bearer token when they are set, and turns HTTP errors and exceptions into null. The list,
 * discover and search wrappers pass an endpoint path with its page to fetchTmdbList. searchMovie
 * and searchTv take the id of the first search hit into fetchMovieDetails or fetchTvDetails, and
 * both of those build their fields with parseDetails. The concurrent maps and volatile genre
 * fields are shared state that several coroutines can read and write at once.
 */
package com.dalrotix.app.data.api

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** A TMDB genre; negative ids are the repository's own list categories. */
data class TmdbGenre(val id: Int, val name: String)

/** One TMDB movie or series as lists, searches and detail lookups return it. */
data class TmdbResult(
    val title: String? = null,
    val originalTitle: String? = null,
    val year: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val poster: String? = null,
    val backdrop: String? = null,
    val rating: String? = null,
    val tmdbId: Int? = null,
    val mediaType: String? = null,
    val imdbId: String? = null,
    val runtime: String? = null,
    val director: String? = null,
    val cast: String? = null
)

/**
 * Client for the TMDB v3 API (pt-BR). The members that take more work live in the
 * TmdbApiClientXxx files and the lookup classes beside this one.
 */
object TmdbApiClient {
    private const val TAG = "TmdbApiClient"
    private const val BASE_URL = "https://api.themoviedb.org/3"

    // v3 API key and v4 read token; either one is enough.
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    private const val READ_TOKEN = ""

    /** Detail lookups by "id_<imdb>", "movie_id_<n>", "tv_id_<n>" or title keys. */
    val cache = ConcurrentHashMap<String, TmdbResult>()
    /**
     * Whole result lists kept for reuse; ConcurrentHashMap lets concurrent coroutines read and
     * write entries without an outside lock.
     */
    val listCache = ConcurrentHashMap<String, List<TmdbResult>>()
    val externalIdsCache = ConcurrentHashMap<String, String>()
    /**
     * Each value holds two nullable strings, so an entry can record that one or both of them were
     * not found.
     */
    val splashAssetsCache = ConcurrentHashMap<String, Pair<String?, String?>>()
    /**
     * Volatile makes a list stored by one thread visible to reads on other threads; the field
     * stays null until some code stores a list.
     */
    @Volatile var cachedMovieGenres: List<TmdbGenre>? = null
    @Volatile var cachedTvGenres: List<TmdbGenre>? = null

    /**
     * Fixed TMDB movie genre ids with Portuguese names, usable without making a request.
     */
    val DEFAULT_MOVIE_GENRES = listOf(
        TmdbGenre(28, "Ação"), TmdbGenre(12, "Aventura"), TmdbGenre(16, "Animação"),
        TmdbGenre(35, "Comédia"), TmdbGenre(80, "Crime"), TmdbGenre(99, "Documentário"),
        TmdbGenre(18, "Drama"), TmdbGenre(10751, "Família"), TmdbGenre(14, "Fantasia"),
        TmdbGenre(36, "História"), TmdbGenre(27, "Terror"), TmdbGenre(10402, "Música"),
        TmdbGenre(9648, "Mistério"), TmdbGenre(10749, "Romance"), TmdbGenre(878, "Ficção Científica"),
        TmdbGenre(10770, "Cinema TV"), TmdbGenre(53, "Suspense"), TmdbGenre(10752, "Guerra"),
        TmdbGenre(37, "Faroeste")
    )

    /**
     * The series ids differ in part from the movie ids: 10759 and 10765 are series-only, while 16,
     * 35, 80 and others appear in both lists.
     */
    val DEFAULT_TV_GENRES = listOf(
        TmdbGenre(10759, "Ação e Aventura"), TmdbGenre(16, "Animação"), TmdbGenre(35, "Comédia"),
        TmdbGenre(80, "Crime"), TmdbGenre(99, "Documentário"), TmdbGenre(18, "Drama"),
        TmdbGenre(10751, "Família"), TmdbGenre(10762, "Infantil"), TmdbGenre(9648, "Mistério"),
        TmdbGenre(10763, "Notícias"), TmdbGenre(10764, "Reality"), TmdbGenre(10765, "Sci-Fi e Fantasia"),
        TmdbGenre(10766, "Novela"), TmdbGenre(10767, "Talk Show"), TmdbGenre(10768, "Guerra e Política"),
        TmdbGenre(37, "Faroeste")
    )

    /** (v3 key, v4 read token). */
    fun getAuthCredentials(): Pair<String, String> = API_KEY to READ_TOKEN

    /**
     * GETs a TMDB URL with the key as a query parameter and the token as a Bearer header, each
     * only when set. Null for a non-2xx answer or any error.
     */
    suspend fun fetchJson(url: String, apiKey: String, readToken: String): JSONObject? = withContext(Dispatchers.IO) {
        // Declared outside the try so that the finally block can disconnect even when a step after
        // opening the connection throws.
        var connection: HttpURLConnection? = null
        try {
            // The key goes after "&" when the URL already has a query and after "?" otherwise, so
            // "…/movie/603?language=pt-BR" gains "&api_key=…".
            val fullUrl = if (apiKey.isNotBlank()) {
                url + (if (url.contains("?")) "&" else "?") + "api_key=" + URLEncoder.encode(apiKey, "UTF-8")
            } else url
            connection = URL(fullUrl).openConnection() as HttpURLConnection
            // A stalled connect or read throws after 10 seconds, and the catch below turns that
            // into null.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Accept", "application/json")
            if (readToken.isNotBlank()) connection.setRequestProperty("Authorization", "Bearer $readToken")
            // Reading responseCode sends the request. A non-2xx status returns before the body is
            // read, and finally still disconnects.
            if (connection.responseCode !in 200..299) {
                Log.w(TAG, "HTTP ${connection.responseCode} for $url")
                return@withContext null
            }
            // use closes the reader after readText. A body that is not a JSON object throws, and
            // the catch returns null.
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            // The log shows url as it was passed in, without the appended api_key.
            Log.w(TAG, "Request failed for $url: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
    }

    /** "tmdb_m_603", "tmdb_s_1399", "tmdb_1399_s1_e2", "tmdb:603" or "603" give the number. */
    fun extractTmdbIdFromString(raw: String?): Int? {
        // Null and blank input both become an empty string, which matches neither form and gives
        // null.
        val value = raw?.trim().orEmpty()
        // Plain digits are tried first. Otherwise the regex, anchored at the start, needs "tmdb",
        // then "_" or ":", then an optional run of letters ending in "_". For "tmdb_m_603" that
        // run is "m_" and the result is 603. For "tmdb_1399_s1_e2" the run is skipped and the
        // result is 1399.
        val id = value.toIntOrNull()
            ?: Regex("^tmdb[_:](?:[a-z]+_)?(\\d+)", RegexOption.IGNORE_CASE).find(value)?.groupValues?.get(1)?.toIntOrNull()
        // Zero and negative numbers, such as "-5" parsed directly, give null.
        return id?.takeIf { it > 0 }
    }

    /**
     * The Boolean tells fetchTmdbList whether the entries are series (true) or movies (false). The
     * page number goes into the endpoint unchanged.
     */
    suspend fun getTrendingMovies(page: Int = 1) = fetchTmdbList(false, "trending/movie/week?page=$page")
    suspend fun getPopularMovies(page: Int = 1) = fetchTmdbList(false, "movie/popular?page=$page")
    suspend fun getNowPlayingMovies(page: Int = 1) = fetchTmdbList(false, "movie/now_playing?page=$page")
    suspend fun getTopRatedMovies(page: Int = 1) = fetchTmdbList(false, "movie/top_rated?page=$page")
    suspend fun getTrendingTv(page: Int = 1) = fetchTmdbList(true, "trending/tv/week?page=$page")
    suspend fun getPopularTv(page: Int = 1) = fetchTmdbList(true, "tv/popular?page=$page")
    suspend fun getAiringTodayTv(page: Int = 1) = fetchTmdbList(true, "tv/airing_today?page=$page")
    suspend fun getTopRatedTv(page: Int = 1) = fetchTmdbList(true, "tv/top_rated?page=$page")

    /**
     * Filters to one genre id and sorts by popularity, highest first.
     */
    suspend fun discoverMoviesByGenre(genreId: Int, page: Int = 1) =
        fetchTmdbList(false, "discover/movie?with_genres=$genreId&sort_by=popularity.desc&page=$page")

    suspend fun discoverTvByGenre(genreId: Int, page: Int = 1) =
        fetchTmdbList(true, "discover/tv?with_genres=$genreId&sort_by=popularity.desc&page=$page")

    /** A ready-made endpoint (e.g. "discover/movie?with_watch_providers=8&page=2"). */
    suspend fun fetchCatalogDiscoverList(endpoint: String, isSeries: Boolean) = fetchTmdbList(isSeries, endpoint)

    suspend fun searchMovies(query: String, page: Int = 1): List<TmdbResult> = MovieSearch(query, page)()

    suspend fun searchTvShows(query: String, page: Int = 1): List<TmdbResult> {
        // A blank or whitespace-only query returns an empty list without any request.
        val cleanQuery = query.trim()
        if (cleanQuery.isBlank()) return emptyList()
        // Form encoding turns spaces into "+", so "Game of Thrones" becomes "Game+of+Thrones".
        val encoded = URLEncoder.encode(cleanQuery, "UTF-8")
        return fetchTmdbList(true, "search/tv?query=$encoded&include_adult=false&page=$page")
    }

    suspend fun searchMulti(query: String, page: Int = 1): List<TmdbResult> = MultiSearch(query, page)()

    suspend fun getTvGenres(): List<TmdbGenre> = TvGenresLookup()()

    suspend fun getSeriesDetails(title: String, year: String?, imdbId: String? = null, originalTitle: String? = null): TmdbResult? =
        SeriesDetailsLookup(title, year, imdbId, originalTitle)()

    suspend fun getSeriesDetailsById(tmdbId: Int): TmdbResult? = SeriesDetailsByIdLookup(tmdbId)()

    /** The first search hit for a title (and year), with its full details. */
    suspend fun searchMovie(title: String, year: String?, apiKey: String, readToken: String): TmdbResult? {
        // A blank title returns null without any request.
        if (title.isBlank()) return null
        // A null year leaves out the year filter. The year is appended as given, without encoding.
        val yearParam = year?.let { "&year=$it" }.orEmpty()
        val json = fetchJson("$BASE_URL/search/movie?query=${URLEncoder.encode(title, "UTF-8")}$yearParam&language=pt-BR", apiKey, readToken)
        // Only the first result counts. A failed request, a missing or empty results array, or a
        // missing id all give 0, and then null.
        val id = json?.optJSONArray("results")?.optJSONObject(0)?.optInt("id", 0) ?: 0
        return if (id > 0) fetchMovieDetails(id, apiKey, readToken) else null
    }

    suspend fun searchTv(title: String, year: String?, apiKey: String, readToken: String): TmdbResult? {
        if (title.isBlank()) return null
        // Series searches filter on first_air_date_year instead of year.
        val yearParam = year?.let { "&first_air_date_year=$it" }.orEmpty()
        val json = fetchJson("$BASE_URL/search/tv?query=${URLEncoder.encode(title, "UTF-8")}$yearParam&language=pt-BR", apiKey, readToken)
        val id = json?.optJSONArray("results")?.optJSONObject(0)?.optInt("id", 0) ?: 0
        return if (id > 0) fetchTvDetails(id, apiKey, readToken) else null
    }

    suspend fun fetchMovieDetails(tmdbId: Int, apiKey: String, readToken: String): TmdbResult? {
        // append_to_response=credits puts cast and crew in the same response, where parseDetails
        // and crewNames read them.
        val json = fetchJson("$BASE_URL/movie/$tmdbId?language=pt-BR&append_to_response=credits", apiKey, readToken) ?: return null
        // A missing or zero runtime gives a null runtime; 136 becomes "136 min".
        val minutes = json.optInt("runtime", 0)
        return parseDetails(json, isTv = false).copy(
            imdbId = json.optString("imdb_id", "").takeIf { it.startsWith("tt") },
            runtime = if (minutes > 0) "$minutes min" else null,
            director = crewNames(json, "Director")
        )
    }

    suspend fun fetchTvDetails(tmdbId: Int, apiKey: String, readToken: String): TmdbResult? {
        // The series IMDb id is read from the appended external_ids object. Only a value starting
        // with "tt" is kept.
        val json = fetchJson("$BASE_URL/tv/$tmdbId?language=pt-BR&append_to_response=credits,external_ids", apiKey, readToken) ?: return null
        // Uses the first entry of episode_run_time; a missing or empty array gives 0 and then a
        // null runtime.
        val minutes = json.optJSONArray("episode_run_time")?.optInt(0, 0) ?: 0
        // Series have no Director crew lookup here; the created_by names are joined into the
        // director field instead.
        val creators = json.optJSONArray("created_by")
        return parseDetails(json, isTv = true).copy(
            imdbId = json.optJSONObject("external_ids")?.optString("imdb_id", "")?.takeIf { it.startsWith("tt") },
            runtime = if (minutes > 0) "$minutes min" else null,
            director = creators?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("name") } }
                ?.filter { it.isNotBlank() }?.joinToString(", ")?.takeIf { it.isNotBlank() }
        )
    }

    private fun parseDetails(json: JSONObject, isTv: Boolean): TmdbResult {
        // Blank values are treated as absent, and so is the literal text "null" that optString can
        // return for a JSON null.
        fun text(key: String) = json.optString(key, "").takeIf { it.isNotBlank() && it != "null" }
        // A vote of 0 or less gives a null rating. Locale.US keeps the decimal point, so 7.456
        // becomes "7.5/10".
        val vote = json.optDouble("vote_average", 0.0)
        val genres = json.optJSONArray("genres")
        val cast = json.optJSONObject("credits")?.optJSONArray("cast")
        // year keeps the first four characters of the date, so "2019-07-04" becomes "2019". Image
        // paths get a w500 or w1280 base URL in front. cast keeps at most the first 8 names.
        return TmdbResult(
            title = text(if (isTv) "name" else "title"),
            originalTitle = text(if (isTv) "original_name" else "original_title"),
            year = text(if (isTv) "first_air_date" else "release_date")?.take(4),
            plot = text("overview"),
            genre = genres?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optString("name") } }
                ?.filter { it.isNotBlank() }?.joinToString(", ")?.takeIf { it.isNotBlank() },
            poster = text("poster_path")?.let { "https://image.tmdb.org/t/p/w500$it" },
            backdrop = text("backdrop_path")?.let { "https://image.tmdb.org/t/p/w1280$it" },
            rating = if (vote > 0) String.format(Locale.US, "%.1f/10", vote) else null,
            tmdbId = json.optInt("id", 0).takeIf { it > 0 },
            mediaType = if (isTv) "tv" else "movie",
            cast = cast?.let { arr -> (0 until minOf(arr.length(), 8)).mapNotNull { arr.optJSONObject(it)?.optString("name") } }
                ?.filter { it.isNotBlank() }?.joinToString(", ")?.takeIf { it.isNotBlank() }
        )
    }

    /**
     * Keeps crew entries whose job matches exactly. distinct drops a name listed twice. When
     * nothing matches, the empty join becomes null.
     */
    private fun crewNames(json: JSONObject, job: String): String? {
        val crew = json.optJSONObject("credits")?.optJSONArray("crew") ?: return null
        return (0 until crew.length()).mapNotNull { crew.optJSONObject(it) }
            .filter { it.optString("job") == job }
            .map { it.optString("name") }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(", ")
            .takeIf { it.isNotBlank() }
    }
}
