/*
 * Restarts the movie details content by replaying the captured movie, flag, history item, back
 * action, five callbacks and two flag ints into movieDetailsContentRestart, together with the
 * Composer and Int supplied at call time.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem

/** Recomposition lambda of the movie details content. */
class MovieDetailsScreenKtExternalSyntheticLambda16(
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
        // The first argument must be a Composer and the second an Int. changedFlags and
        // defaultFlags are passed unchanged, so every restart sees the values captured when this
        // object was built.
        return movieDetailsContentRestart(movie, flag, historyItem, backAction, firstCallback, fourArgCallback, sixArgCallback, secondCallback, twoArgCallback,
                changedFlags, defaultFlags, o as Composer, o1 as Int)
    }
}
