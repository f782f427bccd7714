/*
 * Shows a close icon button only while the search text is non-empty. Pressing it asks the view
 * model to set the query to the empty string.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Botão de limpar pesquisa, exibido apenas quando há texto na busca.
 */
private class SearchClearButton(
    val searchQuery: State<String>,
    val viewModel: CatalogViewModel,
) {
    @Composable
    operator fun invoke() {
        val query = searchQuery.value
        // Reading searchQuery.value here makes the button recompose with the query: it appears on
        // the first character typed and vanishes once the text is empty. A query of only spaces
        // still shows it.
        if (query.length > 0) {
            // The click never writes searchQuery itself. The button hides only after the view
            // model's update reaches the State passed in. With contentDescription null, the icon
            // has no spoken label.
            IconButton(
                onClick = { viewModel.updateSearchQuery("") },
                modifier = Modifier.tvDpadFocusable(
                    shape = CircleShape,
                    scaleOnFocus = 1.08f,
                ),
                content = {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = null
                    )
                },
            )
        }
    }
}
