package com.dalrotix.app.ui.screens

// D-pad down on the clear button.
internal class GlobalSearchClearButtonDown(
    private val jumpDownFromSearchBar: () -> Boolean
) : Function0<Boolean> {
  /**
   * The result reports whether the press was handled.
   */
  override fun invoke(): Boolean =
      jumpDownFromSearchBar()
}
