/*
 * Wraps an action callback so that invoking this object runs it through an ErrorCard helper.
 */
package com.dalrotix.app.ui.screens

class ScreensLambda157(
    val `$onAction`: () -> Unit
) : Function0<Unit> {
  override fun invoke() {
    ScreensKt.`ErrorCard$lambda$1`(`$onAction`)
  }
}
