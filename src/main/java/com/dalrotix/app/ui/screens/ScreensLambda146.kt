/*
 * Forwards a Boolean to a ScreensKt helper together with the captured favorite state, whose
 * Boolean? type also allows null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensLambda146(
    val `$libraryFavorite`: MutableState<Boolean?>
) : Function1<Boolean, Unit> {
  override fun invoke(v: Boolean) {
    ScreensKt.`PlayerScreen$lambda$94$lambda$93$lambda$89`(`$libraryFavorite`, v)
  }
}
