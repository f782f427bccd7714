/*
 * No-argument callback that calls todayTitle with the captured MovieItem and does nothing else.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

internal class ScreensLambda46(
  private val todayTitle: (MovieItem) -> Unit,
  private val item: MovieItem
) : Function0<Unit> {
  public override fun invoke(): Unit = todayTitle(item)
}
