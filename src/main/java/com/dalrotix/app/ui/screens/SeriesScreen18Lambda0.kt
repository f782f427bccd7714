/*
 * Exposes seriesScreenInner1 as a function of an Int and a TmdbGenre that holds no state and
 * passes both in order.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.api.TmdbGenre

internal class SeriesScreen18Lambda0 : Function2<Int, TmdbGenre, Unit> {
    override fun invoke(p1: Int, p2: TmdbGenre) = seriesScreenInner1(p1, p2)
}
