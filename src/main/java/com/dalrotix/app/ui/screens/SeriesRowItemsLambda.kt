/*
 * Captures a row's items, the search query and a play callback, then forwards them with the
 * LazyListScope to seriesRowItems.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

class SeriesRowItemsLambda(
  private val `$items`: List<*>,
  private val `$query`: String,
  private val `$onPlayItem`: Function1<*, *>,
) : (LazyListScope) -> Any {
  override operator fun invoke(p1: LazyListScope): Any =
    seriesRowItems(`$items`, `$query`, `$onPlayItem`, p1)
}
