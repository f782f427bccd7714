/*
 * Stateless two-argument callback that forwards an index and its SeasonItem to screensLambda54, in
 * that order.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeasonItem

internal class ScreensLambda54 : Function2<Int, SeasonItem, Unit> {
  public override operator fun invoke(index: Int, season: SeasonItem): Unit = screensLambda54(index,
      season)
}
