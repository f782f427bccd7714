/*
 * Captures a text String, a Modifier and two change masks, so the Composer can repeat the
 * screensLambda53 call with the same arguments.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class ScreensLambda53(
  private val text: String,
  private val modifier: Modifier,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda53(text, modifier,
      `$changed`, `$changed1`, p0, p1)
}
