/*
 * Fetches live channels, movies and series from a server that exposes a player_api.php endpoint,
 * and turns its JSON replies into the app's model objects. Each public call is a suspend function
 * that moves to Dispatchers.IO, builds a query URL on baseUrl with URL-encoded credentials, reads
 * the body through executeGet and parses it with org.json. Errors never reach the caller: list
 * calls return an empty list, testConnection returns a failed result with a message, and
 * getVodDetails returns null. The stream calls look up each item's category_id in a map that the
 * caller supplies, which the category calls' results can fill. Item ids carry the playlist id and
 * a kind marker, and the detail calls strip that prefix to get back the server's own id.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the server address and credentials and no other state, so its calls need no particular
 * order; each public method makes exactly one request.
 */
class XtreamApiClient(serverUrl: String, private val username: String, private val password: String) {

    val baseUrl: String = serverUrl.trim().let {
        if (!it.startsWith("http://") && !it.startsWith("https://")) "http://$it" else it
    }.trimEnd('/')

    /**
     * Calls the endpoint with no action, so the server answers with account info rather than a
     * catalogue.
     */
    suspend fun testConnection(): XtreamAuthResult = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass"

            val responseBody = executeGet(urlString)
            val json = JSONObject(responseBody)

            // A JSON object without user_info is reported as a failed login. A body that is not a
            // JSON object makes the JSONObject constructor throw, and the catch below handles it.
            if (json.has("user_info")) {
                val userInfo = json.getJSONObject("user_info")
                // Either check is enough. A reply with auth 0 and status "active" in any letter
                // case still counts as a success.
                val authSuccess = userInfo.optInt("auth", 0) == 1 || userInfo.optString("status", "Unknown").equals("Active", ignoreCase = true)
                val status = userInfo.optString("status", "Unknown")
                
                if (authSuccess) {
                    return@withContext XtreamAuthResult(true, "Conexão realizada com sucesso", status)
                } else {
                    return@withContext XtreamAuthResult(false, "Conta recusada pelo servidor. Status: $status", status)
                }
            } else {
                return@withContext XtreamAuthResult(false, "Resposta recebida, mas autenticação falhou.")
            }
        } catch (e: Exception) {
            // Any exception, including a timeout or an HTTP error status raised by executeGet,
            // ends up here. The message includes the exception text, or a generic network label
            // when that text is null.
            return@withContext XtreamAuthResult(false, "Não foi possível conectar: ${e.localizedMessage ?: "Erro de rede"}")
        }
    }

    /**
     * Returns id and name pairs for live categories. An entry with no category_id is dropped, and
     * a missing name becomes "Geral".
     */
    suspend fun getLiveCategories(): List<XtreamCategory> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_live_categories"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)
            
            val list = mutableListOf<XtreamCategory>()
            // getJSONObject throws on an element that is not an object, so one bad element turns
            // the whole result into an empty list.
            for (i in 0 until jsonArray.length()) {
                val `obj` = jsonArray.getJSONObject(i)
                val id = `obj`.optString("category_id", "")
                val name = `obj`.optString("category_name", "Geral")
                if (id.isNotEmpty()) list.add(XtreamCategory(id, name))
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Builds a LiveChannel for each distinct stream_id. Categories the map does not know fall back
     * to a fixed label.
     */
    suspend fun getLiveStreams(playlistId: String, categoriesMap: Map<String, String>): List<LiveChannel> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_live_streams"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)

            val list = mutableListOf<LiveChannel>()
            val seenStreamIds = mutableSetOf<String>()

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val streamId = obj.optString("stream_id", "")
                // The first entry with a given stream_id wins. Entries with no id, and later
                // repeats, are skipped.
                if (streamId.isEmpty() || seenStreamIds.contains(streamId)) continue
                seenStreamIds.add(streamId)

                // stream_display_name is read only when the name key is absent.
                val name = obj.optString("name", obj.optString("stream_display_name", "Canal sem nome"))
                val categoryId = obj.optString("category_id", "")
                val categoryName = categoriesMap[categoryId] ?: "TV Geral"
                val icon = obj.optString("stream_icon", "")
                
                // The playback URL places the trimmed credentials in the path rather than in the
                // query. For example, user1, pass1 and stream 42 give
                // baseUrl/live/user1/pass1/42.ts.
                val cleanUser = username.trim()
                val cleanPass = password.trim()
                val streamUrl = "$baseUrl/live/$cleanUser/$cleanPass/$streamId.ts"

                // The id has the form playlistId_live_streamId, for example "pl1_live_42". It is
                // unique within a playlist because stream ids were deduplicated above. tvgId is
                // set only when epg_channel_id is present and not JSON null.
                list.add(
                    LiveChannel(
                        id = "${playlistId}_live_${streamId}",
                        playlistId = playlistId,
                        name = name,
                        streamUrl = streamUrl,
                        logoUrl = if (icon.isNotEmpty()) icon else null,
                        category = categoryName,
                        tvgId = if (obj.has("epg_channel_id") && !obj.isNull("epg_channel_id")) obj.optString("epg_channel_id", null) else null
                    )
                )
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Works the same way as getLiveCategories, but for movie categories, with "Filmes" as the
     * fallback name.
     */
    suspend fun getVodCategories(): List<XtreamCategory> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_vod_categories"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)
            
            val list = mutableListOf<XtreamCategory>()
            for (i in 0 until jsonArray.length()) {
                val `obj` = jsonArray.getJSONObject(i)
                val id = `obj`.optString("category_id", "")
                val name = `obj`.optString("category_name", "Filmes")
                if (id.isNotEmpty()) list.add(XtreamCategory(id, name))
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Builds a MovieItem for each distinct stream_id. The file extension in the playback URL comes
     * from the item's container_extension.
     */
    suspend fun getVodStreams(playlistId: String, categoriesMap: Map<String, String>): List<com.dalrotix.app.data.model.MovieItem> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_vod_streams"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)

            val list = mutableListOf<com.dalrotix.app.data.model.MovieItem>()
            val seenStreamIds = mutableSetOf<String>()

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val streamId = obj.optString("stream_id", "")
                if (streamId.isEmpty() || seenStreamIds.contains(streamId)) continue
                seenStreamIds.add(streamId)

                val name = obj.optString("name", "Filme sem título")
                val categoryId = obj.optString("category_id", "")
                val categoryName = categoriesMap[categoryId] ?: "Filmes"
                val icon = obj.optString("stream_icon", "")
                
                val cleanUser = username.trim()
                val cleanPass = password.trim()
                // Strips spaces and a leading dot, so ".mkv" becomes "mkv". An empty value or the
                // literal text "null" falls back to mp4.
                val ext = obj.optString("container_extension", "mp4").trim().removePrefix(".").takeIf { it.isNotEmpty() && !it.equals("null", true) } ?: "mp4"
                val streamUrl = "$baseUrl/movie/$cleanUser/$cleanPass/$streamId.$ext"
                
                // The five-point rating comes first, and the ten-point rating is used only when it
                // is absent. For example, 4 gives "4.0/5" because it is formatted as a Double, a
                // JSON null there gives "0.0/5", rating 7 alone gives "7/10", and neither gives
                // null.
                val ratingStr = if (obj.has("rating_5based")) "${obj.optDouble("rating_5based", 0.0)}/5" else if (obj.has("rating") && !obj.isNull("rating")) "${obj.optString("rating")}/10" else null

                // The genre takes the category name because the listing has no separate genre
                // field here. The id has the form playlistId_vod_streamId, and getVodDetails
                // strips it back to the raw id.
                list.add(
                    com.dalrotix.app.data.model.MovieItem(
                        id = "${playlistId}_vod_${streamId}",
                        playlistId = playlistId,
                        name = name,
                        streamUrl = streamUrl,
                        posterUrl = if (icon.isNotEmpty()) icon else null,
                        category = categoryName,
                        year = if (obj.has("year") && !obj.isNull("year")) obj.optString("year", null) else null,
                        genre = categoryName,
                        rating = ratingStr
                    )
                )
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Works the same way as the other category calls, with "Séries" as the fallback name.
     */
    suspend fun getSeriesCategories(): List<XtreamCategory> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_series_categories"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)
            
            val list = mutableListOf<XtreamCategory>()
            for (i in 0 until jsonArray.length()) {
                val `obj` = jsonArray.getJSONObject(i)
                val id = `obj`.optString("category_id", "")
                val name = `obj`.optString("category_name", "Séries")
                if (id.isNotEmpty()) list.add(XtreamCategory(id, name))
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Lists the series without their episodes. Seasons stay empty until getSeriesDetails is called
     * for one series.
     */
    suspend fun getSeries(playlistId: String, categoriesMap: Map<String, String>): List<com.dalrotix.app.data.model.SeriesItem> = withContext(Dispatchers.IO) {
        try {
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_series"
            val responseBody = executeGet(urlString)
            val jsonArray = JSONArray(responseBody)

            val list = mutableListOf<com.dalrotix.app.data.model.SeriesItem>()
            val seenSeriesIds = mutableSetOf<String>()

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val seriesId = obj.optString("series_id", "")
                // Deduplicates by series_id rather than stream_id, and keeps the first occurrence.
                if (seriesId.isEmpty() || seenSeriesIds.contains(seriesId)) continue
                seenSeriesIds.add(seriesId)

                val name = obj.optString("name", "Série sem título")
                val categoryId = obj.optString("category_id", "")
                val categoryName = categoriesMap[categoryId] ?: "Séries"
                // cover takes precedence over stream_icon, which is used only when cover is
                // absent.
                val icon = obj.optString("cover", obj.optString("stream_icon", ""))
                val rating = if (obj.has("rating_5based")) "${obj.optDouble("rating_5based", 0.0)}/5" else if (obj.has("rating") && !obj.isNull("rating")) "${obj.optString("rating")}/10" else null

                // The year is the first four characters of releaseDate, so "2019-05-01" gives
                // "2019"; a value shorter than four characters gives null. A JSON-null genre falls
                // back to the category name. The rating follows the same rule as for movies.
                list.add(
                    com.dalrotix.app.data.model.SeriesItem(
                        id = "${playlistId}_series_${seriesId}",
                        playlistId = playlistId,
                        name = name,
                        posterUrl = if (icon.isNotEmpty()) icon else null,
                        category = categoryName,
                        year = (if (obj.has("releaseDate") && !obj.isNull("releaseDate")) obj.optString("releaseDate", "") else "").takeIf { it.length >= 4 }?.substring(0, 4),
                        genre = if (obj.isNull("genre")) categoryName else obj.optString("genre", categoryName),
                        rating = rating,
                        description = if (obj.has("plot") && !obj.isNull("plot")) obj.optString("plot", null) else null,
                        seasons = emptyList()
                    )
                )
            }
            return@withContext list
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * seriesId may be the composite item id or the raw server id. seriesObjId becomes the parent
     * id stored on every episode.
     */
    suspend fun getSeriesDetails(seriesId: String, seriesObjId: String): List<com.dalrotix.app.data.model.SeasonItem> = withContext(Dispatchers.IO) {
        try {
            // The greedy match removes everything up to the last "_series_", so "pl1_series_77"
            // becomes "77", while a bare "77" is left unchanged.
            val cleanSeriesId = seriesId.replace(Regex(".*_series_"), "")
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_series_info&series_id=$cleanSeriesId"
            val responseBody = executeGet(urlString)
            val json = JSONObject(responseBody)

            if (json.has("episodes")) {
                val seasonsMap = mutableMapOf<Int, MutableList<com.dalrotix.app.data.model.EpisodeItem>>()
                val cleanUser = username.trim()
                val cleanPass = password.trim()

                // Appends the episodes of one season into seasonsMap. getOrPut merges seasons that
                // resolve to the same number instead of replacing them.
                fun parseSeasonArray(seasonNum: Int, array: org.json.JSONArray?) {
                    if (array == null) return
                    val episodesList = seasonsMap.getOrPut(seasonNum) { mutableListOf() }

                    for (idx in 0 until array.length()) {
                        // Elements that are not objects are skipped. idx still advances, so
                        // numbering and ids keep their positions.
                        val epObj = array.optJSONObject(idx) ?: continue

                        // The episode's stream id is taken from "id", or from "stream_id" when
                        // "id" is blank. When both are blank it stays empty.
                        val streamId = epObj.optString("id", "").trim().takeIf { it.isNotEmpty() }
                            ?: epObj.optString("stream_id", "").trim().takeIf { it.isNotEmpty() }
                            ?: ""

                        // A missing or non-numeric episode_num uses the 1-based position. For
                        // example, the third element, at idx 2, becomes episode 3.
                        val epNum = epObj.optString("episode_num", "${idx + 1}").toIntOrNull() ?: (idx + 1)

                        val episodeExtension = epObj.optString("container_extension", "mp4")
                            .trim().removePrefix(".").takeIf { it.isNotEmpty() && !it.equals("null", true) } ?: "mp4"

                        // Without a stream id the episode gets an empty URL, but it is still
                        // listed.
                        val streamUrl = if (streamId.isNotEmpty()) {
                            "$baseUrl/series/$cleanUser/$cleanPass/$streamId.$episodeExtension"
                        } else ""

                        val info = epObj.optJSONObject("info")
                        // Seconds are rounded to whole minutes. For example, 2700 gives "45 min"
                        // and 90 gives "2 min"; zero or a missing value gives null.
                        val durationSecs = info?.optInt("duration_secs", 0) ?: 0
                        val runtimeStr = if (durationSecs > 0) "${(durationSecs / 60.0).roundToInt()} min" else null
                        // Blank text and the literal string "null" become null, so they never
                        // reach the UI.
                        val plotStr = info?.optString("plot", null)?.takeIf { it.isNotBlank() && it != "null" }
                        val thumbStr = info?.optString("movie_image", null)?.takeIf { it.isNotBlank() && it != "null" }

                        // The position idx is part of the id, so two entries with the same season,
                        // episode and stream id still get distinct ids. For example:
                        // "s7_s1_e3_901_2".
                        episodesList.add(
                            com.dalrotix.app.data.model.EpisodeItem(
                                id = if (streamId.isNotEmpty()) "${seriesObjId}_s${seasonNum}_e${epNum}_${streamId}_${idx}" else "${seriesObjId}_s${seasonNum}_e${epNum}_${idx}",
                                seriesId = seriesObjId,
                                title = epObj.optString("title", "Episódio $epNum").let { if (it.isBlank()) "Episódio $epNum" else it },
                                seasonNum = seasonNum,
                                episodeNum = epNum,
                                streamUrl = streamUrl,
                                duration = runtimeStr,
                                overview = plotStr,
                                thumbnail = thumbStr
                            )
                        )
                    }
                }

                // Episodes come either as an object keyed by season number or as an array of seasons
                val episodesObj = json.optJSONObject("episodes")
                // Only one of the two forms is parsed. The object form takes precedence.
                val episodesArr = json.optJSONArray("episodes")

                if (episodesObj != null) {
                    val seasonKeys = episodesObj.keys()
                    while (seasonKeys.hasNext()) {
                        val seasonLabel = seasonKeys.next()
                        // A season key that is not a number, for example "extras", is filed under
                        // season 1 and merged with any real season 1.
                        val seasonInt = seasonLabel.toIntOrNull() ?: 1
                        parseSeasonArray(seasonInt, episodesObj.optJSONArray(seasonLabel))
                    }
                } else if (episodesArr != null) {
                    // In the array form the season number is the position plus one. Elements that
                    // are not arrays are skipped, but they still use up a number.
                    for (sIdx in 0 until episodesArr.length()) {
                        val array = episodesArr.optJSONArray(sIdx)
                        if (array != null) {
                            parseSeasonArray(sIdx + 1, array)
                        }
                    }
                }

                // Drops seasons that ended up with no episodes, then sorts episodes and seasons by
                // number. sortedBy is stable, so episodes with equal numbers keep their server
                // order.
                return@withContext seasonsMap.filter { it.value.isNotEmpty() }
                    .map { (seasonNum, episodes) ->
                        com.dalrotix.app.data.model.SeasonItem(
                            seasonNum = seasonNum,
                            name = "Temporada $seasonNum",
                            episodes = episodes.sortedBy { it.episodeNum }
                        )
                    }
                    .sortedBy { it.seasonNum }
            } else return@withContext emptyList()
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Returns the raw get_vod_info reply for the caller to read, after stripping any "..._vod_"
     * prefix from the id. Any failure gives null.
     */
    suspend fun getVodDetails(vodId: String): JSONObject? = withContext(Dispatchers.IO) {
        try {
            val cleanVodId = vodId.replace(Regex(".*_vod_"), "")
            val encodedUser = URLEncoder.encode(username, "UTF-8")
            val encodedPass = URLEncoder.encode(password, "UTF-8")
            val urlString = "$baseUrl/player_api.php?username=$encodedUser&password=$encodedPass&action=get_vod_info&vod_id=$cleanVodId"
            val responseBody = executeGet(urlString)
            return@withContext JSONObject(responseBody)
        } catch (e: Exception) {
            return@withContext null
        }
    }

    /**
     * Reads the whole response body, joining lines without separators.
     */
    private fun executeGet(urlString: String): String {
        // executeGet runs on the caller's IO context and throws on any failure; every public
        // method catches that in its own try block.
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        connection.apply {
            requestMethod = "GET"
            // Both the connect and the read wait are capped at 15 seconds, so a stalled server
            // ends in an exception instead of a hang.
            connectTimeout = 15000
            readTimeout = 15000
            setRequestProperty("User-Agent", "DalroTix/1.0 (Android)")
        }

        val builder = StringBuilder()
        try {
            // HttpURLConnection throws from inputStream when the status is 400 or above, so error
            // pages are never parsed as data.
            connection.inputStream.bufferedReader().use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
            }
        } finally {
            // disconnect runs even when reading throws, which releases the connection on both
            // paths.
            connection.disconnect()
        }
        return builder.toString()
    }
}
