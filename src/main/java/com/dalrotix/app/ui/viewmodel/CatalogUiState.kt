/*
 * Models the catalog screen as exactly one of three states: loaded content, loading, or a failure
 * message with a retry flag.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioManifest
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.util.StreamSource

sealed class CatalogUiState {
    /**
     * isRefreshing lets a reload be shown over content that is already loaded without leaving this
     * state, and activeCatalog may be null.
     */
    data class Success(
        val manifest: StremioManifest,
        val availableCatalogs: List<StremioCatalogDefinition>,
        val activeCatalog: StremioCatalogDefinition?,
        val items: List<StremioMetaItem>,
        val customStreams: List<StreamSource> = emptyList(),
        val isCustomJsonFeed: Boolean = false,
        val isRefreshing: Boolean = false
    ) : CatalogUiState()

    object Loading : CatalogUiState()

    data class Error(val message: String, val canRetry: Boolean = true) : CatalogUiState()
}
