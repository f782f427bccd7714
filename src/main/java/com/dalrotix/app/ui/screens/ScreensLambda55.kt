/*
 * Lazy list builder: given a LazyListScope, it passes the captured String list and the failedImage
 * composable, together with that scope, to screensLambda55.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

internal class ScreensLambda55(
  private val list: List<String>,
  private val failedImage: @Composable (String) -> Unit
) : Function1<LazyListScope, Unit> {
  public override operator fun invoke(it: LazyListScope) = screensLambda55(list, failedImage, it)
}
