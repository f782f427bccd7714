/*
 * Captures two FocusRequesters and, for each FocusProperties block it is applied to, hands both
 * requesters and that block to screensLambda39.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class ScreensLambda39(
  private val initialFocusRequester: FocusRequester,
  private val focusRequester: FocusRequester
) : Function1<FocusProperties, Unit> {
  public override operator fun invoke(it: FocusProperties) =
      screensLambda39(initialFocusRequester, focusRequester, it)
}
