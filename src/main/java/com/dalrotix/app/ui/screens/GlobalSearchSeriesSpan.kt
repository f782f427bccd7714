/*
 * Provides span lambdas for the series section. One delegates to seriesSectionSpan with only the
 * scope. A private adapter turns a per-item span function into the scope-and-index form that lazy
 * grid spans use.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dalrotix.app.data.model.SeriesItem

// Grid span used in the series section.
internal class GlobalSearchSeriesSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  override fun invoke(`p1`: LazyGridItemSpanScope): GridItemSpan =
      seriesSectionSpan(`p1`)
}

private class GlobalSearchSeriesItemSpan(
    private val span: (LazyGridItemSpanScope, Int, SeriesItem) -> GridItemSpan,
    private val items: List<SeriesItem>
) : ((LazyGridItemSpanScope, Int) -> GridItemSpan) {
    /**
     * items[index] assumes the grid's index matches this list; an index past the end throws.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ) = span(
        /* receiver = */ scope,
        /* index = */ index,
        /* model = */ items[index],
    )
}
