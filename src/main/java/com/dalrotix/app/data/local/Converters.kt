/*
 * Room type converters that store enums by their names and season lists as Gson JSON. Reading a
 * season list also repairs the parsed data: null entries are dropped, and missing numbers, names,
 * ids and URLs get defaults, so callers always receive non-null episode fields. Every parse
 * failure falls back to a default value and never throws.
 */
package com.dalrotix.app.data.local

import androidx.room.TypeConverter
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    private val gson = Gson()

    @TypeConverter
    fun fromPlaylistType(value: PlaylistType): String = value.name

    @TypeConverter
    fun toPlaylistType(value: String): PlaylistType {
        // An unknown or renamed enum name in the database falls back to M3U instead of failing the
        // row read.
        return try {
            PlaylistType.valueOf(value)
        } catch (e: Exception) {
            PlaylistType.M3U
        }
    }

    @TypeConverter
    fun fromContentType(value: ContentType): String = value.name

    @TypeConverter
    fun toContentType(value: String): ContentType {
        // An unrecognised stored name is read as LIVE.
        return try {
            ContentType.valueOf(value)
        } catch (e: Exception) {
            ContentType.LIVE
        }
    }

    @TypeConverter
    fun fromSeasonList(seasons: List<SeasonItem>): String = try { gson.toJson(seasons) } catch (_: Exception) { "[]" }

    @TypeConverter
    fun toSeasonList(value: String): List<SeasonItem> {
        // An empty or whitespace-only column means no seasons, and Gson is never called on it.
        if (value.isBlank()) return emptyList()
        val type = object : TypeToken<List<SeasonItem>>() {}.type
        return try {
            // Gson returns null for the JSON text "null" and can put nulls inside the list, so the
            // elements are typed as nullable.
            val parsed: List<SeasonItem?> = gson.fromJson(value, type) ?: emptyList()
            parsed.mapIndexed { sIdx, season ->
                if (season == null) return@mapIndexed null
                // A missing or zero season number takes its 1-based position, so the third season
                // with seasonNum 0 becomes 3 and is named "Temporada 3".
                val sNum = if (season.seasonNum > 0) season.seasonNum else sIdx + 1
                val sName = season.name?.ifBlank { "Temporada $sNum" } ?: "Temporada $sNum"
                val eps = (season.episodes ?: emptyList()).mapIndexed { eIdx, ep ->
                    if (ep == null) return@mapIndexed null
                    val eNum = if (ep.episodeNum > 0) ep.episodeNum else eIdx + 1
                    val sid = ep.seriesId ?: ""
                    // When there is no id, one is built from the series, season, episode and
                    // index. For example, seriesId "42", season 2 and episodeNum 0 at index 2 give
                    // "42_s2_e3_2", and the index keeps duplicate numbers apart.
                    val eid = ep.id?.takeIf { it.isNotBlank() } ?: "${sid}_s${sNum}_e${eNum}_$eIdx"
                    EpisodeItem(
                        id = eid,
                        seriesId = sid,
                        title = ep.title?.ifBlank { "Episódio $eNum" } ?: "Episódio $eNum",
                        seasonNum = if (ep.seasonNum > 0) ep.seasonNum else sNum,
                        episodeNum = eNum,
                        streamUrl = ep.streamUrl ?: "",
                        duration = ep.duration,
                        overview = ep.overview,
                        isFavorite = ep.isFavorite,
                        thumbnail = ep.thumbnail,
                        fallbackUrls = ep.fallbackUrls?.filterNotNull() ?: emptyList(),
                        fallbackLabels = ep.fallbackLabels?.filterNotNull() ?: emptyList()
                    )
                }.filterNotNull()
                SeasonItem(seasonNum = sNum, name = sName, episodes = eps)
            }.filterNotNull()
        } catch (_: Exception) { emptyList() }
    }
}
