package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Grid span used in the live channel section.
internal class GlobalSearchLiveSpan : Function1<LazyGridItemSpanScope, GridItemSpan> {
  /**
   * Delegates to liveSectionSpan; the scope supplies the grid's line span.
   */
  override fun invoke(`p1`: LazyGridItemSpanScope): GridItemSpan =
      liveSectionSpan(`p1`)
}
