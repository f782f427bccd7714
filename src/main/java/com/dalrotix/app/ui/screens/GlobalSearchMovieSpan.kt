/*
 * Supplies span lambdas for the movie section of the results grid. The internal class adapts
 * movieSectionSpan to the scope-only span type. The private adapter looks up the movie at each
 * index and passes it to a per-item span function.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dalrotix.app.data.model.MovieItem

// Grid span used in the movie section.
internal class GlobalSearchMovieSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  override fun invoke(`p1`: LazyGridItemSpanScope): GridItemSpan =
      movieSectionSpan(`p1`)
}

/**
 * Any index the grid passes must lie within items, because items[index] throws otherwise.
 */
private class GlobalSearchMovieItemSpan(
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
