/*
 * Wraps seriesScreenInner5 as a one-argument function that holds no state and takes a MovieItem.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

internal class SeriesScreen18DeepLambda2 : Function1<MovieItem, Unit> {
    override fun invoke(p1: MovieItem) = seriesScreenInner5(p1)
}
