/*
 * Looks up film and series metadata from the OMDb web service and turns the JSON reply into an
 * OmdbResult. getMovieDetails runs on the IO dispatcher and tries, in order, a direct IMDb id
 * lookup, the normalized original title, the normalized main title with and then without its year,
 * and finally searches on the title's leading words. The first JSON object that succeeds is stored
 * in a shared in-memory map and parsed. normalizeTitle strips years and release tags from raw
 * names before querying, queryExactOrSearch tries an exact title match and then a search, and
 * fetchJsonObject performs every HTTP GET; a failed step moves on to the next, and an exception or
 * an exhausted cascade yields null.
 */
package com.dalrotix.app.data.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * Client for the OMDb API.
 * Provides full movie details:
 * sinopse (plot), classificação (rated), duração (runtime),
 * gêneros (genre), elenco (actors), diretor (director), nota (imdbRating), etc.
 */
object OmdbApiClient {
    private const val BASE_URL = "https://www.omdbapi.com/"
    private const val TAG = "OmdbApiClient"

    /** Simple in-memory cache to avoid duplicate API calls for the same search term */
    private val cache = ConcurrentHashMap<String, JSONObject>()

    /**
     * Data class modeling the rich OMDb metadata object
     */
    data class OmdbResult(
        val title: String?,
        val originalTitle: String?,
        val year: String?,
        val rated: String?,
        val runtime: String?,
        val genre: String?,
        val director: String?,
        val cast: String?,
        val plot: String?,
        val poster: String?,
        val imdbRating: String?,
        val imdbVotes: String?,
        val imdbId: String?
    )

    /**
     * Cleans a title string from generic provider suffixes/noise before query.
     * Example: "John Wick Chapter 4 (2023) [1080p WEB-DL] Dublado" -> ("John Wick Chapter 4", "2023")
     */
    fun normalizeTitle(rawTitle: String): Pair<String, String?> {
        var title = rawTitle
        
        // 1. Extract the first 19xx/20xx year, if present, and cut it out of the title
        val yearRegex = Regex("\\b(19\\d{2}|20\\d{2})\\b")
        // Only the first year between 1900 and 2099 that stands as a whole word is taken; later
        // years stay in the text and can be cut by the noise patterns only if they sit inside
        // brackets or parentheses.
        val yearMatch = yearRegex.find(title)
        val mappedYear = yearMatch?.value
        if (yearMatch != null) {
            // The year is cut before the noise pass so that "(2023)" shrinks to "( )", which the
            // parenthesis pattern then removes.
            title = title.substring(0, yearMatch.range.first) + " " + title.substring(yearMatch.range.last + 1)
        }

        // 2. Remove technical quality tags, scene tags, brackets, parentheses
        val noiseRegexes = listOf(
            Regex("(?i)\\b(1080p|720p|480p|4k|uhd|fhd|hd|sd|hdr|bluray|web-dl|webrip|hdtv|dvdrip|cam|ts)\\b"),
            Regex("(?i)\\b(dual|dublado|legendado|nacional|portugues|pt-br|audio|ac3|aac|x264|x265|hevc|remastered|extended|uncut|director's cut)\\b"),
            Regex("(?i)\\[.*?\\]"),
            Regex("(?i)\\(.*?\\)"),
            Regex("(?i)\\bS\\d{2}E\\d{2}\\b"),
            Regex("(?i)\\bseason\\s*\\d+\\b"),
            Regex("(?i)\\bepis[oó]dio\\s*\\d+\\b")
        )

        // Tags are matched while hyphens are still present, so "web-dl" and "pt-br" are caught as
        // whole tags before the separator step splits them.
        for (regex in noiseRegexes) {
            title = title.replace(regex, " ")
        }

        // 3. Remove special characters and trim excessive spaces
        title = title.replace(Regex("[_\\.-]"), " ")
        // For example "Alien.1979.720p" yields year "1979", then "Alien. .720p", then "Alien. ."
        // once the tag is removed, and finally "Alien" once dots become spaces and spaces
        // collapse.
        title = title.replace(Regex("\\s+"), " ").trim()

        // If everything was noise, such as a raw title of just "1080p", the trimmed raw title is
        // returned instead so no empty query is sent; any year found is still reported.
        if (title.isBlank()) {
            title = rawTitle.trim()
        }

        return Pair(title, mappedYear)
    }

    /**
     * Queries OMDb API for full rich metadata using a cascading strategy (2-word, then 1-word, then 3-word).
     */
    suspend fun getMovieDetails(
        rawTitle: String,
        rawYear: String? = null,
        imdbId: String? = null,
        originalTitle: String? = null,
        isSeries: Boolean = false
    ): OmdbResult? = withContext(Dispatchers.IO) {
        try {
            val apiKey = "YOUR_OMDB_API_KEY"
            if (apiKey.isBlank()) {
                Log.w(TAG, "OMDB API Key is blank")
                return@withContext null
            }

            // A given IMDb id alone keys the entry; otherwise the raw, unnormalized title and year
            // are used, so a call with title "Alien" and no year uses "title_Alien_null".
            val cacheKey = if (!imdbId.isNullOrBlank()) "id_$imdbId" else "title_${rawTitle}_${rawYear}"
            // The map holds the raw JSON and each hit parses it again. Only successes are stored,
            // so a title that found nothing repeats every network step on the next call.
            cache[cacheKey]?.let { cachedJson ->
                return@withContext parseOmdbJson(cachedJson)
            }

            // 1. Try direct IMDb ID query
            if (!imdbId.isNullOrBlank() && imdbId.trim().startsWith("tt", ignoreCase = true)) {
                val urlById = "${BASE_URL}?apikey=${apiKey}&i=${URLEncoder.encode(imdbId.trim(), "UTF-8")}"
                val jsonObj = fetchJsonObject(urlById)
                if (jsonObj != null && isResponseTrue(jsonObj)) {
                    cache[cacheKey] = jsonObj
                    return@withContext parseOmdbJson(jsonObj)
                }
            }

            // 2. Normalize title and year
            val normalized = normalizeTitle(rawTitle)
            val cleanTitle = normalized.first
            var cleanYear = normalized.second

            // The caller's year is used only when the title held none and it is exactly four
            // characters long.
            if (cleanYear.isNullOrBlank() && !rawYear.isNullOrBlank() && rawYear.length == 4) {
                cleanYear = rawYear
            }

            val type = if (isSeries) "series" else "movie"

            // 3. Try query using the original title when one is given
            if (!originalTitle.isNullOrBlank()) {
                val normOrig = normalizeTitle(originalTitle)
                val origTitle = normOrig.first
                // A year found in the original title wins; otherwise the year derived from the
                // main title is reused.
                val origYear = normOrig.second ?: cleanYear
                val resultObjOrig = queryExactOrSearch(apiKey, origTitle, origYear, type)
                if (resultObjOrig != null) {
                    cache[cacheKey] = resultObjOrig
                    return@withContext parseOmdbJson(resultObjOrig)
                }
            }

            // 4. Try query using primary cleanTitle and year
            val resultObjPrimary = queryExactOrSearch(apiKey, cleanTitle, cleanYear, type)
            if (resultObjPrimary != null) {
                cache[cacheKey] = resultObjPrimary
                return@withContext parseOmdbJson(resultObjPrimary)
            }

            // 5. Fallback: try with no year
            if (!cleanYear.isNullOrBlank()) {
                val fallbackNoYear = queryExactOrSearch(apiKey, cleanTitle, null, type)
                if (fallbackNoYear != null) {
                    cache[cacheKey] = fallbackNoYear
                    return@withContext parseOmdbJson(fallbackNoYear)
                }
            }

            // 6. Cascading search by the first 2, then 1, then 3 words of the title
            if (!cleanYear.isNullOrBlank()) {
                // The word cascade also needs a known year, and every search below is filtered by
                // that year and by type. "John Wick Chapter 4" is searched as "John Wick", then
                // "John", then "John Wick Chapter"; a one-word title tries only the one-word
                // query.
                val words = cleanTitle.split(" ").filter { it.isNotBlank() }
                // Try 2 words, then 1 word, then 3 words
                for (numWords in listOf(2, 1, 3)) {
                    if (words.size >= numWords) {
                        val searchQuery = words.take(numWords).joinToString(" ")
                        val searchUrl = "${BASE_URL}?apikey=${apiKey}&s=${URLEncoder.encode(searchQuery, "UTF-8")}&y=${URLEncoder.encode(cleanYear, "UTF-8")}&type=$type"
                        
                        val searchObj = fetchJsonObject(searchUrl)
                        if (searchObj != null && isResponseTrue(searchObj)) {
                            val searchArray = searchObj.optJSONArray("Search")
                            if (searchArray != null && searchArray.length() > 0) {
                                // The first search hit is taken as the match and fetched again by
                                // its id, and that id lookup supplies the object that is cached
                                // and parsed.
                                val firstItem = searchArray.getJSONObject(0)
                                val matchedImdbId = firstItem.optString("imdbID")
                                if (matchedImdbId.isNotBlank()) {
                                    val urlById = "${BASE_URL}?apikey=${apiKey}&i=${URLEncoder.encode(matchedImdbId, "UTF-8")}"
                                    val jsonObjById = fetchJsonObject(urlById)
                                    if (jsonObjById != null && isResponseTrue(jsonObjById)) {
                                        cache[cacheKey] = jsonObjById
                                        return@withContext parseOmdbJson(jsonObjById)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return@withContext null

        } catch (e: Exception) {
            Log.e(TAG, "Error fetching from OMDb: ${e.message}", e)
            return@withContext null
        }
    }

    /**
     * Issues up to three requests for one title: an exact match, a search whose first hit is then
     * looked up by id, and that id lookup. The year filter is added only when non-blank, and the
     * first request that reports success returns its object; otherwise null.
     */
    private fun queryExactOrSearch(apiKey: String, title: String, year: String?, type: String): JSONObject? {
        // Exact Title Query (&t)
        val urlExact = "${BASE_URL}?apikey=${apiKey}&t=${URLEncoder.encode(title, "UTF-8")}&type=$type".let {
            if (!year.isNullOrBlank()) "$it&y=${URLEncoder.encode(year, "UTF-8")}" else it
        }
        val jsonObjExact = fetchJsonObject(urlExact)
        if (jsonObjExact != null && isResponseTrue(jsonObjExact)) {
            return jsonObjExact
        }

        // Search Query (&s)
        val urlSearch = "${BASE_URL}?apikey=${apiKey}&s=${URLEncoder.encode(title, "UTF-8")}&type=$type".let {
            if (!year.isNullOrBlank()) "$it&y=${URLEncoder.encode(year, "UTF-8")}" else it
        }
        val jsonObjSearch = fetchJsonObject(urlSearch)
        if (jsonObjSearch != null && isResponseTrue(jsonObjSearch)) {
            val searchArray = jsonObjSearch.optJSONArray("Search")
            if (searchArray != null && searchArray.length() > 0) {
                val firstItemId = searchArray.getJSONObject(0).optString("imdbID")
                if (firstItemId.isNotBlank()) {
                    val urlById = "${BASE_URL}?apikey=${apiKey}&i=${URLEncoder.encode(firstItemId, "UTF-8")}"
                    val finalObj = fetchJsonObject(urlById)
                    if (finalObj != null && isResponseTrue(finalObj)) {
                        return finalObj
                    }
                }
            }
        }
        return null
    }

    private fun isResponseTrue(json: JSONObject): Boolean {
        // A missing Response field counts as failure, and "true" in any case counts as success.
        return json.optString("Response", "False").equals("True", ignoreCase = true)
    }

    /**
     * The service's "N/A" placeholder is mapped to null for every field; the poster is also nulled
     * when blank and matches "N/A" without regard to case. Missing fields come back as null
     * through the fallback of optString.
     */
    private fun parseOmdbJson(json: JSONObject): OmdbResult {
        return OmdbResult(
            title = json.optString("Title", null).takeIf { it != "N/A" },
            originalTitle = json.optString("Title", null).takeIf { it != "N/A" },
            year = json.optString("Year", null).takeIf { it != "N/A" },
            rated = json.optString("Rated", null).takeIf { it != "N/A" },
            runtime = json.optString("Runtime", null).takeIf { it != "N/A" },
            genre = json.optString("Genre", null).takeIf { it != "N/A" },
            director = json.optString("Director", null).takeIf { it != "N/A" },
            cast = json.optString("Actors", null).takeIf { it != "N/A" },
            plot = json.optString("Plot", null).takeIf { it != "N/A" },
            poster = json.optString("Poster", null).takeIf { !it.isNullOrBlank() && !it.equals("N/A", ignoreCase = true) },
            imdbRating = json.optString("imdbRating", null).takeIf { it != "N/A" },
            imdbVotes = json.optString("imdbVotes", null).takeIf { it != "N/A" },
            imdbId = json.optString("imdbID", null).takeIf { it != "N/A" }
        )
    }

    private fun fetchJsonObject(urlString: String): JSONObject? {
        return try {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Connect and read each time out after 8000 milliseconds, which bounds how long each
            // step of the lookup cascade can stall.
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            connection.setRequestProperty("User-Agent", "DalroTix/1.0 (Android)")

            try {
                // Any status other than 200 yields null without reading the body, so callers
                // cannot tell an HTTP error from a network failure.
                if (connection.responseCode == 200) {
                    val reader = BufferedReader(InputStreamReader(connection.inputStream))
                    val responseText = StringBuilder()
                    try {
                        var line: String?
                        while (reader.readLine().also { line = it } != null) {
                            // Lines are joined without separators, which leaves a JSON body intact
                            // because line breaks are not significant between tokens.
                            responseText.append(line)
                        }
                    } finally {
                        reader.close()
                    }
                    JSONObject(responseText.toString())
                } else {
                    null
                }
            } finally {
                // The connection is released in every case, including non-200 replies and read
                // errors.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Malformed JSON and network errors alike become null, which getMovieDetails treats as
            // "try the next step".
            null
        }
    }
}
