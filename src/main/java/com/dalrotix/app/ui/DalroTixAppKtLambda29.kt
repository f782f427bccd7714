/*
 * Turns a selected MovieItem into a call to openMovieAction, together with the player-dismiss
 * function and five captured UI state holders.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.MovieItem

// Class: DalroTixAppKtLambda29
// Interfaces: Function1<MovieItem,Unit>

class DalroTixAppKtLambda29(
    @JvmField val dismissPlayer: Function0<*>,
    @JvmField val pipActive: MutableState<*>,
    @JvmField val playingMedia: MutableState<*>,
    @JvmField val selectedMovie: MutableState<*>,
    @JvmField val selectedSeries: MutableState<*>,
    @JvmField val showPlayer: MutableState<*>,
) : Function1<MovieItem, Unit> {

    /**
     * The movie is passed last, and because the holders are shared, any writes openMovieAction
     * makes to them are seen by every other reader of the same state.
     */
    override fun invoke(movie: MovieItem): Unit = openMovieAction(
        dismissPlayer,
        pipActive,
        playingMedia,
        selectedMovie,
        selectedSeries,
        showPlayer,
        movie,
    )
}
