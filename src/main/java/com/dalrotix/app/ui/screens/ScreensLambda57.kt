/*
 * Applies focus properties through screensLambda57, handing it the captured FocusRequester
 * together with each FocusProperties receiver.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class ScreensLambda57(
  private val focusRequester: FocusRequester
) : Function1<FocusProperties, Unit> {
  public override operator fun invoke(it: FocusProperties) =
      screensLambda57(focusRequester, it)
}
