/*
 * Fixes one series, one episode and the openSeriesEpisode function so that openEpisodeAction can
 * run as a no-argument callback, which means a different episode needs a different instance.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

// Class: DalroTixAppKtLambda23
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda23(
    @JvmField val series: SeriesItem,
    @JvmField val episode: EpisodeItem,
    @JvmField val openSeriesEpisode: Function5<*, *, *, *, *, *>,
) : Function0<Unit> {

    override fun invoke(): Unit = openEpisodeAction(series, episode, openSeriesEpisode)
}
