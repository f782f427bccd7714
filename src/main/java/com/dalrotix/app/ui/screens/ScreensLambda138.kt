/*
 * Holds the values a no-argument callback needs and, when invoked, passes all eight of them in
 * declaration order to a ProfileMegaRefugioScreen helper in ScreensKt, which does the actual work
 * and decides how each state is used.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensLambda138(
    val `$action`: (String) -> Unit,
    val `$onConfirm`: () -> Unit,
    val `$deviceName`: MutableState<String>,
    val `$editHost`: MutableState<String>,
    val `$editPort`: MutableState<String>,
    val `$editFine`: MutableState<String>,
    val `$testError`: MutableState<String?>,
    val `$busy`: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    ScreensKt.`ProfileMegaRefugioScreen$lambda$137$lambda$136$lambda$0$10`(`$action`,
        `$onConfirm`, `$deviceName`, `$editHost`, `$editPort`, `$editFine`, `$testError`,
        `$busy`)
  }
}
