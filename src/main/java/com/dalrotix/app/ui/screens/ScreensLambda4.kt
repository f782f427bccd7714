/*
 * Stateless adapter that passes each MovieItem it receives straight to screensLambda4.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.MovieItem

internal class ScreensLambda4 : Function1<MovieItem, Unit> {
  public override operator fun invoke(item: MovieItem): Unit = screensLambda4(item)
}
