/*
 * Fetches a custom JSON feed from an addon URL and turns the entries that match the requested
 * title into stream sources. The body is cached for five minutes in StreamResolver.customJsonCache
 * and then flattened into a list of JSON objects. An item matches by TMDB id, by IMDb id, or by
 * cleaned title and year. Each match goes to StreamResolver.collectStreamsFromJsonObject, which
 * appends to the shared results list; the one dedupSet is passed to every call as seenUrls. For
 * series with a season and an episode, the nested episodes and seasons arrays are searched before
 * the whole item is used.
 */
package com.dalrotix.app.util

import android.util.Log
import com.dalrotix.app.data.api.TmdbApiClient
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun resolveStreamsFromCustomJson(
    addonUrl: String,
    addonName: String,
    title: String?,
    year: String?,
    isTv: Boolean,
    numericTmdbId: Int?,
    imdbId: String?,
    seasonNum: Int?,
    episodeNum: Int?
): List<StreamSource> {
    // Ignora manifestos e addons conhecidos como apenas de TV
    if (addonUrl.contains("manifest.json", ignoreCase = true) || StreamResolver.isKnownTvOnlyAddon(addonUrl, addonName)) return emptyList()

    val results = mutableListOf<StreamSource>()
    val dedupSet = mutableSetOf<String>()

    try {
        val now = System.currentTimeMillis()
        val cached = StreamResolver.customJsonCache[addonUrl]
        // A cache entry pairs the fetch time in milliseconds with the body, and it is reused while
        // younger than 300000 ms: an entry stored at time t is still used at t+299999 but
        // refetched at t+300000.
        val jsonStr = if (cached != null && now - cached.first < 300000) { // Cache de 5 min
            cached.second
        } else {
            // A failed fetch returns an empty list at once and stores nothing, so the cache only
            // ever holds bodies that were actually fetched.
            val freshStr = StreamResolver.fetchHttpText(addonUrl, readTimeoutMs = 3800) ?: return emptyList()
            StreamResolver.customJsonCache[addonUrl] = now to freshStr
            freshStr
        }

        val trimmed = jsonStr.trim()
        val itemsList = mutableListOf<JSONObject>()

        // In a top-level array, each element that is an object becomes an item, and other elements
        // are dropped.
        if (trimmed.startsWith("[")) {
            val arr = JSONArray(trimmed)
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { itemsList.add(it) }
            }
        } else if (trimmed.startsWith("{")) {
            val rootObj = JSONObject(trimmed)
            // Varre as principais Keys utilizadas por addons customizados
            val commonKeys = listOf("streams", "movies", "series", "items", "data", "vod", "playlist", "channels")
            // Every listed key is scanned, not just the first one found, so a root with both
            // "movies" and "series" arrays contributes the items of both.
            var found = false
            for (k in commonKeys) {
                rootObj.optJSONArray(k)?.let { arr ->
                    found = true
                    for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let { itemsList.add(it) }
                    }
                }
            }
            // This fallback runs only when no known key held an array and the root has neither
            // "id" nor "catalogs". Each object value, and each object inside an array value, then
            // becomes an item.
            if (!found && !rootObj.has("id") && !rootObj.has("catalogs")) {
                // Parse dinâmico de array ou varre todas as chaves do mapa se não estiver no formato tradicional Stremio
                val keys = rootObj.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    rootObj.optJSONObject(k)?.let { itemsList.add(it) }
                    rootObj.optJSONArray(k)?.let { arr ->
                        for (i in 0 until arr.length()) {
                            arr.optJSONObject(i)?.let { itemsList.add(it) }
                        }
                    }
                }
            }
        }

        // This also covers a body that starts with neither bracket, since such a body is never
        // parsed.
        if (itemsList.isEmpty()) return emptyList()

        // A null title gives an empty cleanT, which turns title matching off below.
        val cleanT = title?.let { SmartMatch.cleanTitle(it).first }.orEmpty()
        // Only the first four characters are read, so "2019-05-01" gives 2019, and a non-numeric
        // start gives null.
        val queryYear = year?.take(4)?.toIntOrNull()

        for ((index, itemObj) in itemsList.withIndex()) {
            // "type" wins over "category". A "live" item is skipped in both modes, and an item
            // with no type passes both filters.
            val type = itemObj.optString("type", itemObj.optString("category", "")).lowercase()
            if (isTv && (type == "movie" || type == "filme" || type == "live")) continue
            if (!isTv && (type == "series" || type == "serie" || type == "tv" || type == "live")) continue

            // Both the TMDB and the IMDb lookups fall back to "id", so one "id" field can match
            // either way. For IMDb it only counts when it starts with "tt" in any case.
            val tmdbPlain = itemObj.optString("tmdb_id", itemObj.optString("tmdbId", itemObj.optString("id", "")))
            val nTmdb = TmdbApiClient.extractTmdbIdFromString(tmdbPlain)
            val plainImdb = itemObj.optString("imdb_id", itemObj.optString("imdbId", itemObj.optString("id", "")))
            val imdbTag = if (plainImdb.startsWith("tt", true)) plainImdb else null

            val matchTmdb = numericTmdbId != null && nTmdb == numericTmdbId
            val matchImdb = !imdbId.isNullOrBlank() && imdbTag != null && imdbTag.equals(imdbId, true)
            var matchTitle = false

            val objTitleRaw = itemObj.optString("title", itemObj.optString("name", itemObj.optString("seriesName", ""))).trim()

            // Title matching runs only when neither id matched.
            if (!matchTmdb && !matchImdb && cleanT.isNotBlank() && objTitleRaw.isNotBlank()) {
                val objCleanTitle = SmartMatch.cleanTitle(objTitleRaw).first
                val objYearInt = itemObj.optString("year", "").take(4).toIntOrNull()

                // An exact cleaned title tolerates a year gap of one: a query for 2019 accepts an
                // item from 2020 but not one from 2021. A missing year on either side never
                // rejects. Other titles need SmartMatch to report a match with a score of at least
                // 80.
                matchTitle = if (objCleanTitle.equals(cleanT, ignoreCase = true)) {
                    !(queryYear != null && objYearInt != null && Math.abs(queryYear - objYearInt) > 1)
                } else {
                    val matchRes = SmartMatch.evaluate(objTitleRaw, if (isTv) "series" else "movie", objYearInt?.toString(), title ?: "", null, year)
                    matchRes.isMatch && matchRes.score >= 80
                }
            }

            if (!matchTmdb && !matchImdb && !matchTitle) continue

            if (isTv && seasonNum != null && episodeNum != null) {
                val sVal = itemObj.optInt("season", itemObj.optInt("seasonNum", itemObj.optInt("season_number", -1)))
                val eVal = itemObj.optInt("episode", itemObj.optInt("episodeNum", itemObj.optInt("episode_number", -1)))

                // The item's own season and episode are enforced only when both are positive. The
                // default of -1 means absent, so such an item passes.
                if (sVal > 0 && eVal > 0) {
                    if (seasonNum != sVal || episodeNum != eVal) continue
                }
                val episodesArr = itemObj.optJSONArray("episodes")
                if (episodesArr != null) {
                    for (ii in 0 until episodesArr.length()) {
                        val epObj = episodesArr.optJSONObject(ii) ?: continue
                        // An episodes entry without a season counts as season 1, so a flat episode
                        // list matches only requests for season 1.
                        val s = epObj.optInt("season", epObj.optInt("seasonNum", epObj.optInt("season_number", 1)))
                        val e = epObj.optInt("episode", epObj.optInt("episodeNum", epObj.optInt("episode_number", -1)))
                        if (seasonNum == s && episodeNum == e) {
                            // indexCounter packs the item and episode position together, so item
                            // 2, episode 5 gives 205.
                            StreamResolver.collectStreamsFromJsonObject(
                                obj = epObj, title = "${objTitleRaw.ifBlank { title ?: "Série" }} - T$seasonNum:E$episodeNum",
                                addonName = addonName, numericTmdbId = numericTmdbId, isTvEpisode = true,
                                indexCounter = index * 100 + ii, seenUrls = dedupSet, outList = results
                            )
                        }
                    }
                    // This reads the shared results list. It therefore skips the seasons array and
                    // the whole-item fallback whenever any stream has been collected so far, from
                    // this item or an earlier one.
                    if (results.isNotEmpty()) continue
                }
                val seasonsArr = itemObj.optJSONArray("seasons")
                if (seasonsArr != null) {
                    for (ii in 0 until seasonsArr.length()) {
                        val sObj = seasonsArr.optJSONObject(ii) ?: continue
                        val s = sObj.optInt("season", sObj.optInt("seasonNum", sObj.optInt("season_number", -1)))
                        if (seasonNum == s) {
                            val eps = sObj.optJSONArray("episodes") ?: continue
                            for (jj in 0 until eps.length()) {
                                val epObj = eps.optJSONObject(jj) ?: continue
                                val e = epObj.optInt("episode", epObj.optInt("episodeNum", epObj.optInt("episode_number", -1)))
                                if (episodeNum == e) {
                                    StreamResolver.collectStreamsFromJsonObject(
                                        obj = epObj, title = "${objTitleRaw.ifBlank { title ?: "Série" }} - T${seasonNum}:E${episodeNum}",
                                        addonName = addonName, numericTmdbId = numericTmdbId, isTvEpisode = true,
                                        indexCounter = index * 100 + jj, seenUrls = dedupSet, outList = results
                                    )
                                }
                            }
                        }
                    }
                    if (results.isNotEmpty()) continue
                }
            }
            // The whole item is used for movies, for series requests without both a season and an
            // episode, and when the nested search added nothing. isTvEpisode follows isTv.
            StreamResolver.collectStreamsFromJsonObject(
                obj = itemObj, title = objTitleRaw.ifBlank { title ?: "Stream" }, addonName = addonName,
                numericTmdbId = numericTmdbId, isTvEpisode = isTv, indexCounter = index, seenUrls = dedupSet, outList = results
            )
        }
    } catch (e: Exception) {
        // Parse and fetch exceptions end the loop, but the streams collected before the failure
        // are still returned.
        Log.w("StreamResolver", "Error resolving from custom JSON $addonUrl: ${e.message}")
    }

    return results
}
