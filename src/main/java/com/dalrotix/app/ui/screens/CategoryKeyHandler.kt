/*
 * Key handler for one category row that reacts only to key-down events. Right or any Enter key
 * moves focus to the channel panel for this category and is consumed. Left is consumed with no
 * action, so focus stays in the list. Down may raise the shared page limit, then is left
 * unconsumed so normal focus movement still runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.KeyEvent

class CategoryKeyHandler(
    private val requestFocusOnChannelPanel: (String, Boolean) -> Unit,
    private val categoryName: String,
    private val index: Int,
    private val pagedOverlayCategories: List<String>,
    private val categories: List<String>,
    private val overlayCategoryPageLimit: MutableIntState
) : (KeyEvent) -> Boolean {
    override fun invoke(p1: KeyEvent): Boolean {
        return handle(p1.nativeKeyEvent)
    }
    
    private fun handle(keyEv: android.view.KeyEvent): Boolean {
        if (keyEv.action == android.view.KeyEvent.ACTION_DOWN) {
            if (keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT || keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || keyEv.keyCode == android.view.KeyEvent.KEYCODE_ENTER || keyEv.keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER) {
                requestFocusOnChannelPanel(categoryName, false)
                return true
            }
            if (keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
                // Load the next page of categories when focus nears the end of the loaded list.
                if (index >= pagedOverlayCategories.size - 16 && overlayCategoryPageLimit.intValue < categories.size) {
                    // Example: with 60 rows loaded, index 44 or higher qualifies; a limit of 60
                    // with 100 categories becomes 100, because 120 is capped at the category
                    // count.
                    overlayCategoryPageLimit.intValue = (overlayCategoryPageLimit.intValue + 60).coerceAtMost(categories.size)
                }
                // Returning false lets the focus system move to the next row.
                return false
            }
            if (keyEv.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                return true
            }
        }
        // Key-up events and any other keys are not handled.
        return false
    }
}
