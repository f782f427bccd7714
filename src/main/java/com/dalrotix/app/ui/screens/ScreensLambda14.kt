/*
 * Binds one SeriesItem to a handler, so a no-argument invocation calls the handler with that item.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.SeriesItem

class ScreensLambda14(
    val `$action`: (SeriesItem) -> Unit,
    val `$item`: SeriesItem
) : Function0<Unit> {
  override fun invoke() {
    `$action`(`$item`)
  }
}
