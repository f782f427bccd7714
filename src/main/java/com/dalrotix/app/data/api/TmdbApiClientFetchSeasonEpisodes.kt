/*
 * Loads one season of a TV show from TMDB in Brazilian Portuguese and maps each episode's JSON
 * object into an EpisodeItem. A missing response or a missing episodes array yields an empty list.
 * An exception partway through returns the episodes already mapped.
 */
package com.dalrotix.app.data.api

import android.util.Log
import com.dalrotix.app.data.model.EpisodeItem

/** Obtém os episódios de uma temporada específica de uma série usando o ID real e mapeados em EpisodeItem */
internal suspend fun TmdbApiClient.fetchSeasonEpisodes(tmdbId: Int, seasonNumber: Int): List<EpisodeItem> {
    val list = mutableListOf<EpisodeItem>()
    try {
        val (keyV3, authReadToken) = TmdbApiClient.getAuthCredentials()
        val url = "https://api.themoviedb.org/3/tv/$tmdbId/season/$seasonNumber?language=pt-BR"
        
        val json = TmdbApiClient.fetchJson(url, keyV3, authReadToken) ?: return emptyList()
        val episodesArr = json.optJSONArray("episodes") ?: return emptyList()
        
        for (j in 0 until episodesArr.length()) {
            val epObj = episodesArr.getJSONObject(j)
            
            // Missing numbers fall back to the 1-based array position and to the requested season.
            val epNum = epObj.optInt("episode_number", j + 1)
            val sNum = epObj.optInt("season_number", seasonNumber)
            val name = epObj.optString("name", "Episódio $epNum")
            val overview = epObj.optString("overview", null)?.takeIf { it.isNotBlank() }
            // A runtime of 42 becomes "42m", while zero or a missing runtime gives null.
            val runtimeMin = epObj.optInt("runtime", 0).takeIf { it > 0 }?.let { "${it}m" }
            val stillPath = epObj.optString("still_path", null)?.takeIf { it.isNotBlank() && it != "null" }
            val stillUrl = stillPath?.let { "https://image.tmdb.org/t/p/w500$it" }
            
            // ID fixo baseado no ID TMDB e temporada/episódio
            val fakeId = "tmdb_${tmdbId}_s${sNum}_e${epNum}"
            
            list.add(
                EpisodeItem(
                    id = fakeId,
                    seriesId = tmdbId.toString(),
                    title = name,
                    seasonNum = sNum,
                    episodeNum = epNum,
                    duration = runtimeMin,
                    overview = overview,
                    thumbnail = stillUrl
                )
            )
        }
    } catch (e: Exception) {
        // The error is logged rather than rethrown, so the caller still receives the list built so
        // far.
        Log.e("TmdbApiClient", "Error fetching season $seasonNumber episodes for TV $tmdbId: ${e.message}", e)
    }
    return list
}
