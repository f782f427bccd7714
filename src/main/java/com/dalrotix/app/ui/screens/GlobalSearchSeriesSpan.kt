package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Grid span used in the series section.
internal class GlobalSearchSeriesSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  /**
   * Delegates to seriesSectionSpan; the scope supplies the grid's line span.
   */
  override fun invoke(`p1`: LazyGridItemSpanScope): GridItemSpan =
      seriesSectionSpan(`p1`)
}
