/*
 * Focus-change callback that passes a CoroutineScope, a ScrollState and the new isFocused flag to
 * screensLambda58.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

internal class ScreensLambda58(
  private val coroutineScope: CoroutineScope,
  private val scrollState: ScrollState
) : Function1<Boolean, Unit> {
  public override operator fun invoke(isFocused: Boolean) = screensLambda58(coroutineScope,
      scrollState, isFocused)
}
