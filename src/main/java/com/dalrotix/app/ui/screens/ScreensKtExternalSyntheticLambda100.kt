/*
 * Packs the inputs for the episode detail view into a (Composer, Int) function that forwards them
 * to episodeDetailContent. These inputs are the series and episode, a title, season and episode
 * lists, favourite ids, filter and loading flags, playback progress values, four callbacks and
 * three layout Ints.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda100(
    @JvmField val series: SeriesItem,
    @JvmField val episode: EpisodeItem,
    @JvmField val title: String,
    @JvmField val seasons: List<*>,
    @JvmField val episodes: List<*>,
    @JvmField val favoriteIds: List<*>,
    @JvmField val episodeQuery: String,
    @JvmField val episodeFavoritesOnly: Boolean,
    @JvmField val episodeUnwatchedOnly: Boolean,
    @JvmField val episodesLoading: Boolean,
    @JvmField val playbackProgress: Float,
    @JvmField val playbackBadgeText: String,
    @JvmField val playbackProgressResolved: Boolean,
    @JvmField val onBackToEpisodes: Function0<*>,
    @JvmField val onPlay: Function1<*, *>,
    @JvmField val onAddFavorite: Function1<*, *>,
    @JvmField val onRefreshPlayback: Function0<*>,
    @JvmField val height: Int,
    @JvmField val sidePadding: Int,
    @JvmField val topPadding: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // Arguments go in declaration order, followed by the caller's Composer and change mask.
        // Reordering the fields without changing episodeDetailContent's parameters would silently
        // mis-bind values of the same type, such as the three Ints or the Boolean filter flags.
        return episodeDetailContent(series, episode, title, seasons, episodes, favoriteIds, episodeQuery, episodeFavoritesOnly, episodeUnwatchedOnly, episodesLoading, playbackProgress, playbackBadgeText, playbackProgressResolved, onBackToEpisodes, onPlay, onAddFavorite, onRefreshPlayback, height, sidePadding, topPadding, composer, changed)
    }
}
