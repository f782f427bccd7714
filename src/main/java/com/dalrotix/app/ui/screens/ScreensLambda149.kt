/*
 * No-argument callback that passes the captured canSkipIntro flag and skip-intro action to a
 * ScreensKt helper.
 */
package com.dalrotix.app.ui.screens

class ScreensLambda149(
    val `$canSkipIntro`: Boolean,
    val `$onSkipIntro`: () -> Unit
) : Function0<Unit> {
  override fun invoke() {
    ScreensKt.`PlayerScreen$lambda$114`(`$canSkipIntro`, `$onSkipIntro`)
  }
}
