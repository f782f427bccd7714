/*
 * Turns a selected SeriesItem into a call to openSeriesAction, capturing the player-dismiss
 * function and six UI state holders.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.SeriesItem

// Class: DalroTixAppKtLambda30
// Interfaces: Function1<SeriesItem,Unit>

class DalroTixAppKtLambda30(
    @JvmField val dismissPlayer: Function0<*>,
    @JvmField val pipActive: MutableState<*>,
    @JvmField val playingMedia: MutableState<*>,
    @JvmField val selectedMovie: MutableState<*>,
    @JvmField val selectedSeries: MutableState<*>,
    @JvmField val seriesDetailPlaySeasonNumber: MutableState<*>,
    @JvmField val showPlayer: MutableState<*>,
) : Function1<SeriesItem, Unit> {

    /**
     * Matches DalroTixAppKtLambda29 except for the extra seriesDetailPlaySeasonNumber holder,
     * passed between selectedSeries and showPlayer, with the series argument last.
     */
    override fun invoke(series: SeriesItem): Unit = openSeriesAction(
        dismissPlayer,
        pipActive,
        playingMedia,
        selectedMovie,
        selectedSeries,
        seriesDetailPlaySeasonNumber,
        showPlayer,
        series,
    )
}
