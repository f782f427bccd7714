package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dalrotix.app.data.model.MovieItem

/**
 * Adapts a span function that takes the movie itself to the index-only form, looking up
 * items[index] on each call.
 */
private class GlobalSearchMovieSpan(
    private val span: (LazyGridItemSpanScope, Int, MovieItem) -> GridItemSpan,
    private val items: List<MovieItem>
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ) = span(
        /* receiver = */ scope,
        /* index = */ index,
        /* model = */ items[index],
    )
}
