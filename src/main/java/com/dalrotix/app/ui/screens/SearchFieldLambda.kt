/*
 * Forwards each query from the field, along with the view model bound at construction, to
 * updateSearchFromField.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.ui.viewmodel.CatalogViewModel

private class SearchFieldLambda(
    private val model: CatalogViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        com.dalrotix.app.ui.screens.updateSearchFromField(model, query)
    }
}
