package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Grid span used in the movie section.
internal class GlobalSearchMovieSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  /**
   * Delegates to movieSectionSpan; the scope supplies the grid's line span.
   */
  override fun invoke(`p1`: LazyGridItemSpanScope): GridItemSpan =
      movieSectionSpan(`p1`)
}
