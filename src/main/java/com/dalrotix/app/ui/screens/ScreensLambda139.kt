/*
 * Wraps a confirm callback so that invoking this object calls it once.
 */
package com.dalrotix.app.ui.screens

class ScreensLambda139(
    val `$onConfirm`: () -> Unit
) : Function0<Unit> {
  override fun invoke() {
    `$onConfirm`()
  }
}
