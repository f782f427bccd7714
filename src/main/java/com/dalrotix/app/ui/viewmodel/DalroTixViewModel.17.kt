package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaDetail
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DalroTixViewModel(private val context: Application) : AndroidViewModel(context) {

    private val db = AppDatabase.getDatabase(context)

    // Metadata cache (protects against concurrent modification access)
    private val seriesMetadataCache = ConcurrentHashMap<String, SeriesItem>()

    // Buscar os detalhes da série (temporadas e episódios) sob demanda
    fun getSeriesDetailsOnDemand(series: SeriesItem, onLoaded: (List<SeasonItem>) -> Unit) {
        // Series with a "tmdb_" id, no playlist or no seasons are looked up again by name and
        // year; if nothing matches, the given series is used as is.
        val resolvedSeries = if (series.id.startsWith("tmdb_") || series.playlistId.isBlank() || series.seasons.isEmpty()) {
            findLocalSeries(series.name, series.year) ?: series
        } else {
            series
        }
        val effectivePlaylistId = resolvedSeries.playlistId
        
        val cacheHit = seriesMetadataCache[resolvedSeries.id]
        if (cacheHit != null) {
            // On a cache hit the cached seasons are delivered first, and the fetch below still
            // runs, so onLoaded can be called twice.
            viewModelScope.launch { onLoaded(cacheHit.seasons) }
        }

        // Checked on the caller's id, while the fetch below uses the resolved id.
        val isCustomStremio = series.id.startsWith("stremio_custom::")
        viewModelScope.launch(Dispatchers.IO) {
            val resolvedPlaylist = db.playlistDao().getPlaylistById(effectivePlaylistId)
            var fetchedSeasons: List<SeasonItem> = resolvedSeries.seasons
            var fetchedMeta: StremioMetaDetail? = null

            // Runs alongside jobMeta. Each job writes only its own variable, fetchedSeasons or
            // fetchedMeta.
            val jobIptv = launch {
                if (isCustomStremio) {
                    val streamResult = com.dalrotix.app.data.api.StremioApiClient.fetchStreamsFromUrl(resolvedSeries.id)
                    streamResult.getOrNull()?.let { wrapper ->
                        val episodes = wrapper.streams.mapIndexed { index, stream ->
                            EpisodeItem(
                                id = "stream_$index",
                                title = stream.title ?: (stream.name ?: "Stream $index"),
                                streamUrl = stream.url ?: "",
                                episodeNum = index + 1
                            )
                        }
                        // Every stream becomes one episode of a single season, numbered from 1. A
                        // stream with no url gets an empty streamUrl.
                        fetchedSeasons = listOf(SeasonItem(1, "Streams", episodes))
                    }
                } else if (effectivePlaylistId.isNotBlank()) {
                    // With no stored playlist the url and credentials are empty. A non-numeric
                    // series id is sent as 0.
                    val detailsResult = com.dalrotix.app.data.api.XtreamApiClient.fetchSeriesDetails(
                        resolvedPlaylist?.url ?: "",
                        resolvedPlaylist?.username ?: "",
                        resolvedPlaylist?.password ?: "",
                        resolvedSeries.id.toIntOrNull() ?: 0
                    )
                    // On failure fetchedSeasons keeps the resolved series' own seasons.
                    detailsResult.getOrNull()?.let { response ->
                        fetchedSeasons = response.episodes.mapIndexed { num, episodes ->
                            val seasonNum = num + 1
                            // Seasons are numbered by their position in the response, starting at
                            // 1.
                            SeasonItem(
                                seasonNum = seasonNum,
                                name = "Temporada $seasonNum",
                                episodes = episodes.map { ep ->
                                    EpisodeItem(
                                        id = ep.id,
                                        title = ep.title ?: "Episódio ${ep.episodeNum}",
                                        streamUrl = com.dalrotix.app.data.api.XtreamApiClient.buildSeriesEpisodeStreamUrl(
                                            resolvedPlaylist?.url ?: "", resolvedPlaylist?.username ?: "", resolvedPlaylist?.password ?: "", ep.id, ep.extension
                                        ),
                                        episodeNum = ep.episodeNum,
                                        duration = ep.info?.duration ?: "",
                                        overview = ep.info?.plot ?: "",
                                        thumbnail = ep.info?.movieImage ?: ""
                                    )
                                }
                            )
                        }
                    }
                }
            }

            // Starting from the cached copy keeps fields filled by earlier loads.
            var enrichedSeries = cacheHit ?: resolvedSeries

            val jobMeta = launch {
                // If we already have complete metadata in cache, skip fetching meta
                val completeCached = cacheHit?.takeIf { it.cast.isNotBlank() && it.backdropUrl.isNotBlank() }
                // The fetch is skipped only when the cached cast and backdrop are both non-blank.
                if (completeCached != null) {
                    return@launch
                }

                try {
                    // Only ids starting with "tt" (case-sensitive here) are sent for meta. A
                    // failure is logged and the series keeps its existing fields.
                    val stId = if (resolvedSeries.id.startsWith("tt")) resolvedSeries.id else null
                    if (stId != null) {
                        val customMeta = com.dalrotix.app.data.api.XtreamApiClient.fetchCustomStremioMeta(stId)
                        if (customMeta != null) fetchedMeta = customMeta
                    }
                } catch (e: Exception) {
                    Log.e("DalroTixViewModel", "Meta extraction error: ${e.message}")
                }
            }

            jobIptv.join()
            // Both jobs must finish before the merge. Blank meta fields keep existing values, and
            // releaseInfo is cut to four characters, e.g. "2019–2021" gives "2019".
            jobMeta.join()

            // Enrich metadata if fetched from custom stremio
            fetchedMeta?.let { meta ->
                enrichedSeries = enrichedSeries.copy(
                    posterUrl = meta.poster?.takeIf { it.isNotBlank() } ?: enrichedSeries.posterUrl,
                    backdropUrl = meta.background?.takeIf { it.isNotBlank() } ?: enrichedSeries.backdropUrl,
                    year = meta.releaseInfo?.take(4)?.takeIf { it.isNotBlank() } ?: enrichedSeries.year,
                    genre = meta.genres?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: enrichedSeries.genre,
                    rating = meta.imdbRating?.takeIf { it.isNotBlank() } ?: enrichedSeries.rating,
                    description = meta.description?.takeIf { it.isNotBlank() } ?: enrichedSeries.description,
                    cast = meta.cast?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: enrichedSeries.cast
                )
            }

            // Enriquecer temporadas e episódios com dados do TMDB (exceto séries de addon personalizado)
            if (!isCustomStremio) {
                try {
                    val stId = if (series.id.startsWith("tt", ignoreCase = true)) series.id else { resolvedSeries.id.takeIf { it.startsWith("tt", ignoreCase = true) } }
                    // The TMDB id comes from the caller's id, then the resolved id, and only then
                    // from a search by cleaned name and year.
                    val resolvedTmdbId = com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(series.id) 
                        ?: com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(resolvedSeries.id)
                        ?: com.dalrotix.app.data.api.TmdbApiClient.getSeriesDetails(sanitizeSeriesName(resolvedSeries.name), series.year ?: resolvedSeries.year, stId)?.tmdbId
                    
                    if (resolvedTmdbId != null && resolvedTmdbId > 0) {
                        // Se já temos episódios do IPTV, completar com metadados do TMDB (descrição e poster faltando)
                        val originalPosters = setOfNotNull(series.posterUrl, series.backdropUrl, resolvedSeries.posterUrl, resolvedSeries.backdropUrl, enrichedSeries.posterUrl, enrichedSeries.backdropUrl)

                        // A thumbnail that equals any known series poster or backdrop counts as
                        // missing.
                        if (fetchedSeasons.isNotEmpty()) {
                            val seasonsWithTmdb = fetchedSeasons.map { season ->
                                val hasMissingMeta = season.episodes.any { ep ->
                                    ep.thumbnail.isNullOrBlank() || ep.thumbnail in originalPosters
                                }
                                if (hasMissingMeta) {
                                    // One TMDB request is made for each season that lacks episode
                                    // data.
                                    val tmdbEps = com.dalrotix.app.data.api.TmdbApiClient.fetchSeasonEpisodes(resolvedTmdbId, season.seasonNum)
                                    if (tmdbEps.isNotEmpty()) {
                                        // If TMDB lists an episode number twice, the last entry
                                        // wins.
                                        val tmdbMap = tmdbEps.associateBy { it.episodeNum }
                                        season.copy(
                                            episodes = season.episodes.map { ep ->
                                                val tmdbMatch = tmdbMap[ep.episodeNum]
                                                if (tmdbMatch != null) {
                                                    // "Episódio 3" or "episodio 12" counts as generic;
                                                    // "Episódio 3 - Piloto" does not.
                                                    val isGenericTitle = ep.title.isBlank() ||
                                                            ep.title.matches(Regex("^Epis[óo]dio\\s*\\d+$", RegexOption.IGNORE_CASE))
                                                    ep.copy(
                                                        title = if (isGenericTitle && tmdbMatch.title.isNotBlank()) tmdbMatch.title else ep.title,
                                                        thumbnail = ep.thumbnail?.takeIf { it.isNotBlank() && it !in originalPosters } ?: tmdbMatch.thumbnail,
                                                        overview = ep.overview?.takeIf { it.isNotBlank() } ?: tmdbMatch.overview,
                                                        duration = ep.duration?.takeIf { it.isNotBlank() } ?: tmdbMatch.duration
                                                    )
                                                } else ep
                                            }
                                        )
                                    } else season
                                } else season
                            }
                            fetchedSeasons = seasonsWithTmdb
                        } else {
                            // Se não temos episódios do IPTV, baixa temporadas 1 a 6 automaticamente do TMDB
                            val tmdbSeasons = java.util.ArrayList<SeasonItem>()
                            // Only an empty season 1 stops the loop. Later gaps are skipped, e.g.
                            // seasons 1, 2 and 4 yield three seasons and 5 and 6 are still
                            // requested.
                            for (seasonNum in 1..6) {
                                val tmdbEpisodes = com.dalrotix.app.data.api.TmdbApiClient.fetchSeasonEpisodes(resolvedTmdbId, seasonNum)
                                if (tmdbEpisodes.isNotEmpty()) {
                                    tmdbSeasons.add(SeasonItem(seasonNum, "Temporada $seasonNum", tmdbEpisodes))
                                } else if (seasonNum == 1) {
                                    break
                                }
                            }
                            if (tmdbSeasons.isNotEmpty()) {
                                fetchedSeasons = tmdbSeasons
                            }
                        }
                    }
                } catch (e: Exception) {
                    // fetchedSeasons is assigned only after a pass completes, so a failure leaves
                    // the seasons fetched earlier.
                    Log.e("DalroTixViewModel", "Error enriching TMDB episodes: ${e.message}")
                }
            }

            val finalUpdatedSeries = enrichedSeries.copy(seasons = fetchedSeasons)

            seriesMetadataCache[series.id] = finalUpdatedSeries

            // Persist the enriched metadata to the Room database
            val shouldPersist = !finalUpdatedSeries.id.startsWith("tmdb_") && effectivePlaylistId.isNotBlank() && resolvedPlaylist != null && resolvedPlaylist.type != PlaylistType.ADDON_JSON
            if (shouldPersist) {
                
                db.seriesDao().insertSeries(listOf(finalUpdatedSeries))

            }

            withContext(Dispatchers.Main) {
                // Only the seasons reach the callback. The merged metadata is kept in the cache
                // and, when persisted, in the database.
                onLoaded(fetchedSeasons)
            }
        }
    }

}
