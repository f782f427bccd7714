package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

// Clears the query and, on TV, moves focus back to the search field.
internal class GlobalSearchClearQuery(
    private val onQueryChange: (String) -> Unit,
    private val searchFieldRequester: FocusRequester,
    private val pendingJumpToResults: MutableState<Boolean>,
    private val isTvMode: MutableState<Boolean>
) : Function0<Unit> {
  override fun invoke() {
    // Cleared before the query changes, so no jump into results stays pending for the emptied
    // query.
    pendingJumpToResults.value = false
    onQueryChange("")
    // Refocusing matters only on TV, where the clear button leaves composition once the query is
    // empty.
    if (isTvMode.value) {
      try {
        // requestFocus can throw when its requester is not attached. The failure is dropped
        // because the query is already cleared.
        searchFieldRequester.requestFocus()
      } catch (ignored: Throwable) {
      }
    }
  }
}
