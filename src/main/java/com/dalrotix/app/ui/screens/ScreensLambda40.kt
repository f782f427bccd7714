/*
 * Keeps an onClick callback and forwards it, with each Boolean it receives, to screensLambda40.
 */
package com.dalrotix.app.ui.screens

internal class ScreensLambda40(
  private val onClick: () -> Unit
) : Function1<Boolean, Unit> {
  public override operator fun invoke(it: Boolean) = screensLambda40(onClick, it)
}
