/*
 * Stateless adapter that forwards each HistoryItem it receives directly to screensLambda5.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.HistoryItem

internal class ScreensLambda5 : Function1<HistoryItem, Unit> {
  public override operator fun invoke(item: HistoryItem): Unit = screensLambda5(item)
}
