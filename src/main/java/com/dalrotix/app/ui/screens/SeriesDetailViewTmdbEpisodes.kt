/*
 * Loads a season's episodes from TMDB, using the series id and the active season's number.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.fetchSeasonEpisodes
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeasonItem

internal suspend fun fetchTmdbEpisodes(tmdbId: Int, activeSeason: SeasonItem): List<EpisodeItem> =
    TmdbApiClient.fetchSeasonEpisodes(tmdbId, activeSeason.seasonNum)
