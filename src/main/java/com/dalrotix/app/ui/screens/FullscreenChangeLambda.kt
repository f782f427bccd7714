/*
 * Captures the fullscreen state so each reported Boolean reaches onFullscreenChange alongside it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class FullscreenChangeLambda(
  private val `$playerInSystemFullscreen`: MutableState<Boolean?>,
) : (Boolean) -> Any {
  override operator fun invoke(p1: Boolean): Any =
    onFullscreenChange(`$playerInSystemFullscreen`, p1)
}
