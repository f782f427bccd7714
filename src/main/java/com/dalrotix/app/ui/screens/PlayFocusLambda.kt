/*
 * Captures the playFocused state so every FocusState delivered to it reaches onPlayFocusChanged
 * along with that state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class PlayFocusLambda(
  private val `$playFocused`: MutableState<Boolean?>,
) : (FocusState) -> Any {
  override operator fun invoke(p1: FocusState): Any = onPlayFocusChanged(`$playFocused`, p1)
}
