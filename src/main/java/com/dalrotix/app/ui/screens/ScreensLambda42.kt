/*
 * Captures a title, an icon Int, selected and focused flags and two change masks. On each invoke
 * it forwards them, with the Composer and int, to screensLambda42.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

internal class ScreensLambda42(
  private val title: String,
  private val icon: Int,
  private val selected: Boolean,
  private val focused: Boolean,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda42(title, icon,
      selected, focused, `$changed`, `$changed1`, p0, p1)
}
