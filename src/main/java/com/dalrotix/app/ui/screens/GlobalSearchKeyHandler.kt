/*
 * Filters key events from the search bar. Only a D-pad down key-down in TV mode is forwarded, and
 * the Boolean tells Compose whether the event was consumed.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

// On TV, D-pad down in the search bar jumps into the results.
internal class GlobalSearchKeyHandler(
    private val jumpDownFromSearchBar: () -> Boolean,
    private val isTvMode: MutableState<Boolean>
) : Function1<KeyEvent, Boolean> {
  /**
   * Other keys and key-up return false so normal handling goes on. Matching only KeyDown keeps one
   * press from jumping twice.
   */
  override fun invoke(`p1`: KeyEvent): Boolean =
      if (isTvMode.value && `p1`.type == KeyEventType.KeyDown &&
          `p1`.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) jumpDownFromSearchBar() else false
}
