/*
 * Binds a text state so each string passed in reaches addPlaylistTextChange with it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class AddPlaylistTextChangeLambda(
  private val `$text`: MutableState<*>,
) : (String) -> Any {
  override operator fun invoke(p1: String): Any = addPlaylistTextChange(`$text`, p1)
}
