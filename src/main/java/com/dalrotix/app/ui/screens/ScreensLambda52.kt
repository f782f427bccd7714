/*
 * Stateless String callback that hands each value straight to screensLambda52.
 */
package com.dalrotix.app.ui.screens

internal class ScreensLambda52 : Function1<String, Unit> {
  public override operator fun invoke(it: String): Unit = screensLambda52(it)
}
