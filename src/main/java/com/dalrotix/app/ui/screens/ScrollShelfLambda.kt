/*
 * Holds a nullable coroutine scope and shelf list state, passing both to scrollShelf on each call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope

class ScrollShelfLambda(
  private val `$scope`: CoroutineScope?,
  private val `$shelfState`: LazyListState?,
) : () -> Any {
  override operator fun invoke(): Any = scrollShelf(`$scope`, `$shelfState`)
}
