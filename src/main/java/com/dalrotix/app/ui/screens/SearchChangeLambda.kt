/*
 * Turns each new query string into a call to onSearchQueryChanged, together with the view model
 * and text state bound at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.ui.viewmodel.CatalogViewModel

private class SearchChangeLambda(
    private val model: CatalogViewModel,
    private val state: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        com.dalrotix.app.ui.screens.onSearchQueryChanged(
            model,
            state,
            query
        )
    }
}
