/*
 * Looks up playable streams for a movie or a series episode in the M3U and Xtream playlists stored
 * in the local Room database. Title tokens drive one name query per token, and distinct rows are
 * gathered by id until 80 or more candidates exist. Each candidate is then checked again, by an
 * IMDB id found in its row id or by normalized title and year, before it becomes a
 * MediaStreamItem. For series, only the requested season and episode with a non-blank URL are
 * returned. Cancellation propagates, while any other failure returns whatever was collected.
 */
package com.dalrotix.app.data.repository

import android.content.Context
import android.util.Log
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StreamOriginType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Busca M3U / Xtream local no banco Room.
 */
internal suspend fun CoroutineScope.searchLocalRoom(
    context: Context,
    rawTitle: String,
    rawOriginalTitle: String,
    cleanTitle: String,
    cleanOriginalTitle: String,
    isSeries: Boolean,
    cleanImdb: String?,
    targetYear: String?,
    seasonNum: Int?,
    episodeNum: Int?
): List<MediaStreamItem> {
    val streams = mutableListOf<MediaStreamItem>()
    try {
        val db = AppDatabase.getDatabase(context)
        // Keying by playlist id lets each candidate row be checked for an allowed playlist, and
        // have its provider name looked up, with one map access; rows from other playlist types
        // never pass.
        val localPlaylists = db.playlistDao().getAllPlaylists()
            .filter { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
            .associateBy { it.id }
        // Without an M3U or Xtream playlist no row could pass the playlistId check, so the
        // database queries are skipped.
        if (localPlaylists.isEmpty()) return emptyList()

        // Gerar tokens para a query SQL.
        val tokens = M3UStreamProvider.extractSqlTokens(rawTitle, rawOriginalTitle, cleanTitle, cleanOriginalTitle)
        if (tokens.isEmpty()) return emptyList()

        if (isSeries) {
            val seriesDao = db.seriesDao()
            val candidateMap = mutableMapOf<String, SeriesItem>()
            for (token in tokens) {
                // Checks for cancellation between queries; the CancellationException it throws is
                // rethrown below instead of being logged.
                ensureActive()
                val results = seriesDao.searchSeriesByNameQuery(token)
                for (s in results) {
                    // putIfAbsent keeps the first row seen for an id, so a series returned by
                    // several tokens is validated only once; ids starting with "tmdb_" are left
                    // out.
                    if (localPlaylists.containsKey(s.playlistId) && !s.id.startsWith("tmdb_")) {
                        candidateMap.putIfAbsent(s.id, s)
                    }
                }
                // Limite de candidatos
                if (candidateMap.size >= 80) break
            }

            // Missing numbers default to 1, so seasonNum null and episodeNum 3 looks for T1:E3.
            val targetSeason = seasonNum ?: 1
            val targetEpisode = episodeNum ?: 1
            // Re-validar com normalização + IMDB.
            for (series in candidateMap.values) {
                ensureActive()
                // The extracted id is lowercased and compared with cleanImdb as given, so a match
                // needs cleanImdb in lowercase and non-null.
                val seriesImdbMatch = M3UStreamProvider.REGEX_IMDB_ID.find(series.id)?.value?.lowercase()
                val imdbMatch = cleanImdb != null && seriesImdbMatch == cleanImdb
                val normName = M3UStreamProvider.normalizeTitleForSearch(series.name)
                // take(4) cuts a stored year such as "2019-05-01" down to "2019" before it is
                // compared with targetYear.
                val nameMatch = M3UStreamProvider.isNormalizedTitleMatch(normName, cleanTitle, cleanOriginalTitle,
                    series.year?.take(4), targetYear)
                if (imdbMatch || nameMatch) {
                    // A missing playlist or a blank playlist name both fall back to "Sua M3U".
                    val providerName = localPlaylists[series.playlistId]?.name?.ifBlank { "Sua M3U" } ?: "Sua M3U"
                    val season = series.seasons.find { it.seasonNum == targetSeason }
                    // Every entry with the target episode number and a URL yields its own stream,
                    // so duplicate entries give several results for one episode.
                    val episodes = season?.episodes?.filter { it.episodeNum == targetEpisode && it.streamUrl.isNotBlank() } ?: emptyList()
                    for (ep in episodes) {
                        // Quality, audio and tags are read from the series name plus the episode
                        // title, with "FHD" passed to detectQuality as its second argument.
                        val searchBlob = "${series.name} ${ep.title}"
                        streams.add(
                            MediaStreamItem(
                                id = "m3u_room_ep_${ep.id}",
                                providerId = series.playlistId.ifBlank { "user_m3u_local" },
                                providerName = providerName,
                                originType = StreamOriginType.M3U_XTREAM,
                                title = "${series.name} - T${targetSeason}:E${targetEpisode} (${ep.title})",
                                description = "Episódio M3U • ${series.category}",
                                quality = MediaStreamItem.detectQuality(searchBlob, "FHD"),
                                audio = MediaStreamItem.detectAudio(searchBlob),
                                streamUrl = ep.streamUrl,
                                tags = MediaStreamItem.extractTags(searchBlob, StreamOriginType.M3U_XTREAM)
                            )
                        )
                    }
                }
            }
        } else {
            val movieDao = db.movieDao()
            val candidateMap = mutableMapOf<String, MovieItem>()
            for (token in tokens) {
                ensureActive()
                val results = movieDao.searchMoviesByNameQuery(token)
                for (m in results) {
                    if (localPlaylists.containsKey(m.playlistId) && !m.id.startsWith("tmdb_")) {
                        candidateMap.putIfAbsent(m.id, m)
                    }
                }
                // Limite de candidatos
                if (candidateMap.size >= 80) break
            }

            // Re-validar com normalização completa + IMDB
            for (movie in candidateMap.values) {
                ensureActive()
                // Movies without a URL are dropped before the IMDB and title checks run.
                if (movie.streamUrl.isBlank()) continue
                val movieImdbMatch = M3UStreamProvider.REGEX_IMDB_ID.find(movie.id)?.value?.lowercase()
                val imdbMatch = cleanImdb != null && movieImdbMatch == cleanImdb
                val normName = M3UStreamProvider.normalizeTitleForSearch(movie.name)
                val nameMatch = M3UStreamProvider.isNormalizedTitleMatch(normName, cleanTitle, cleanOriginalTitle,
                    movie.year?.take(4), targetYear)
                if (imdbMatch || nameMatch) {
                    val providerName = localPlaylists[movie.playlistId]?.name?.ifBlank { "Sua M3U" } ?: "Sua M3U"
                    // For movies the category takes the place of the episode title in the text
                    // used for quality, audio and tag detection.
                    val searchBlob = "${movie.name} ${movie.category}"
                    streams.add(
                        MediaStreamItem(
                            id = "m3u_room_${movie.id}",
                            providerId = movie.playlistId.ifBlank { "user_m3u_local" },
                            providerName = providerName,
                            originType = StreamOriginType.M3U_XTREAM,
                            title = movie.name,
                            description = "Catálogo Local • ${movie.category}",
                            quality = MediaStreamItem.detectQuality(searchBlob, "FHD"),
                            audio = MediaStreamItem.detectAudio(searchBlob),
                            streamUrl = movie.streamUrl,
                            tags = MediaStreamItem.extractTags(searchBlob, StreamOriginType.M3U_XTREAM)
                        )
                    )
                }
            }
        }
    } catch (e: CancellationException) {
        // CancellationException is itself an Exception, so this catch must come first, or
        // cancellation would be logged and swallowed by the generic handler.
        throw e
    } catch (e: Exception) {
        // Any other failure is caught here, so the
        // search ends with the streams collected so far.
        Log.w("M3UStreamProvider", "Falha ao consultar Room DB para M3U: ${e.message}")
    }
    // Holds only the streams added before any failure, and is empty when no candidate passed
    // validation.
    return streams
}
