/*
 * Wraps the search callback as a no-argument action object for a click handler.
 */
package com.dalrotix.app.ui.screens

internal class SearchButtonAction(
    private val onTriggerSearch: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onTriggerSearch()
    }
}
