/*
 * Turns a five-argument episode selection into a call to seriesEpisodeChosen, passing the held
 * seven-argument callback first, so callers supply only two strings, a content type, a series and
 * an episode.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

class DalroTixAppKtExternalSyntheticLambda32(
    @JvmField val playEpisode: Function7<*, *, *, *, *, *, *, *>
) : Function5<String, String, ContentType, SeriesItem, EpisodeItem, Any?> {

    override fun invoke(
        first: String,
        second: String,
        contentType: ContentType,
        series: SeriesItem,
        episode: EpisodeItem
    ): Any? {
        return seriesEpisodeChosen(playEpisode, first, second, contentType, series, episode)
    }
}
