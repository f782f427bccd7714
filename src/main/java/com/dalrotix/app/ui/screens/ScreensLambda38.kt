/*
 * Holds a visibility flag, a Modifier, enter and exit transitions, a content composable that takes
 * a Boolean, and two change masks, so the Composer can repeat the screensLambda38 call with
 * exactly the arguments of the first call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

internal class ScreensLambda38(
  private val visible: Boolean,
  private val modifier: Modifier,
  private val enter: EnterTransition,
  private val exit: ExitTransition,
  private val content: @Composable (Boolean) -> Unit,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * The captured values go first, then both masks, then the Composer and int supplied at call
   * time, which matches screensLambda38's parameter order.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda38(visible, modifier,
      enter, exit, content, `$changed`, `$changed1`, p0, p1)
}
