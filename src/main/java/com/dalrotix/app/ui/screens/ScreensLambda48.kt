/*
 * Callback for a nullable Boolean that passes it, with shouldAskPipOnExit and the two
 * MutableStates, to screensLambda48. A null value is forwarded unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ScreensLambda48(
  private val shouldAskPipOnExit: () -> Unit,
  private val enablePipOnExit: MutableState<Boolean>,
  private val askPipOnExit: MutableState<Boolean>
) : Function1<Boolean?, Unit> {
  /**
   * The MutableState fields are the caller's own objects, not copies, so screensLambda48 sees
   * their current values at the moment of the call.
   */
  public override operator fun invoke(enabled: Boolean?) = screensLambda48(shouldAskPipOnExit,
      enablePipOnExit, askPipOnExit, enabled)
}
