/*
 * Restarts the movie details content on its early-return path. It captures the same values as
 * MovieDetailsScreenKtExternalSyntheticLambda16 but calls movieDetailsContentEarlyExitRestart
 * instead.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem

/** Recomposition lambda of the movie details content after an early return. */
class MovieDetailsScreenKtExternalSyntheticLambda23(
    @JvmField val movie: MovieItem,
    @JvmField val flag: Boolean,
    @JvmField val historyItem: HistoryItem,
    @JvmField val backAction: Function0<*>,
    @JvmField val firstCallback: Function1<*, *>,
    @JvmField val fourArgCallback: Function4<*, *, *, *>,
    @JvmField val sixArgCallback: Function6<*, *, *, *, *, *>,
    @JvmField val secondCallback: Function1<*, *>,
    @JvmField val twoArgCallback: Function2<*, *, *>,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // Arguments go in field order, followed by the Composer and the Int. If either of the last
        // two has the wrong type, ClassCastException is thrown before anything is restarted.
        return movieDetailsContentEarlyExitRestart(movie, flag, historyItem, backAction, firstCallback, fourArgCallback, sixArgCallback, secondCallback, twoArgCallback,
                changedFlags, defaultFlags, o as Composer, o1 as Int)
    }
}
