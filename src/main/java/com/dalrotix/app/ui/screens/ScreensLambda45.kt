/*
 * Binds a MovieItem to two callbacks. One takes the item, and the other takes two Strings and a
 * ContentType. On a no-argument invoke, screensLambda45 receives all three.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem

internal class ScreensLambda45(
  private val todayTitle: (MovieItem) -> Unit,
  private val item: MovieItem,
  private val epgTitle: (String, String, ContentType) -> Unit
) : Function0<Unit> {
  public override fun invoke(): Unit = screensLambda45(todayTitle, item, epgTitle)
}
