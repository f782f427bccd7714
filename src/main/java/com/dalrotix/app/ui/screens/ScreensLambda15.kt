/*
 * Forwards the arguments of a compact SeriesItem row to a SeriesRowCompact helper. These are the
 * item, the abbrev flag, the label width, the click action, and the changed and default Ints,
 * followed by the Composer and Int given at call time.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import com.dalrotix.app.data.model.SeriesItem

class ScreensLambda15(
    val `$item`: SeriesItem,
    val `$abbrev`: Boolean,
    val `$labelWidth`: Int,
    val `$action`: (SeriesItem) -> Unit,
    val `$$changed`: Int,
    val `$$default`: Int
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    ScreensKt.`SeriesRowCompact$lambda$21`(`$item`, `$abbrev`, `$labelWidth`, `$action`,
        `$$changed`, `$$default`, p1, p2)
  }
}
