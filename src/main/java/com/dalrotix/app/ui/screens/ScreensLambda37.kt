/*
 * Bundles a Context and a SeriesItem so that a no-argument callback can later run screensLambda37
 * with both of them.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.data.model.SeriesItem

internal class ScreensLambda37(
  private val context: Context,
  private val item: SeriesItem
) : Function0<Unit> {
  public override fun invoke(): Unit = screensLambda37(context, item)
}
