package com.dalrotix.app.ui.screens

// Moves focus to the first search result.
internal class GlobalSearchJumpToFirst(
    private val jumpToFirstResult: () -> Boolean
) : Function0<Boolean> {
  /**
   * True when focus moved to the first result.
   */
  override fun invoke(): Boolean =
      jumpToFirstResult()
}
