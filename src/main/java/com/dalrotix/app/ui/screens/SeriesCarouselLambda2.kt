/*
 * Keeps no state; each call forwards the index and series item to seriesCarouselLambda2 and
 * returns its result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

class SeriesCarouselLambda2 : (Int, SeriesItem) -> Any {
    override fun invoke(index: Int, item: SeriesItem): Any {
        return seriesCarouselLambda2(index, item)
    }
}
