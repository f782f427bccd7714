/*
 * Holds a series list and its content-type function and, with the lazy list scope it is invoked
 * on, forwards all three to seriesCarouselLambda1.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.dalrotix.app.data.model.SeriesItem

class SeriesCarouselLambda1(
    private val items: List<SeriesItem>,
    private val contentType: (SeriesItem) -> Any,
) : (LazyListScope) -> Any? {
    override fun invoke(p1: LazyListScope): Any? {
        return seriesCarouselLambda1(items, contentType, p1)
    }
}
