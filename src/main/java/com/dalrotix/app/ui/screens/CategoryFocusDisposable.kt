/*
 * Cleanup half of a category row's focus registration: on dispose it removes the row's map entry.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

class CategoryFocusDisposable(
    private val categoryItemFocusRequesters: HashMap<Int, FocusRequester>,
    private val index: Int,
    private val catItemRequester: FocusRequester
) : DisposableEffectResult {
    override fun dispose() {
        // Only remove the entry if it still holds this requester, so a newer row registered under
        // the same index keeps its entry.
        if (categoryItemFocusRequesters[index] == catItemRequester) {
            categoryItemFocusRequesters.remove(index)
        }
    }
}
