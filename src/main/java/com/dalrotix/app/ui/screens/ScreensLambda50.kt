/*
 * Holds the enablePipOnExit state and passes it, together with each Boolean received, to
 * screensLambda50.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ScreensLambda50(
  private val enablePipOnExit: MutableState<Boolean>
) : Function1<Boolean, Unit> {
  public override operator fun invoke(it: Boolean) = screensLambda50(enablePipOnExit, it)
}
