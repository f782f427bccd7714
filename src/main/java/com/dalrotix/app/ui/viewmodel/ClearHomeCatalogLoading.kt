/*
 * Records that the home catalog row under key has stopped loading.
 */
package com.dalrotix.app.ui.viewmodel

internal suspend fun clearHomeCatalogLoading(model: DalroTixViewModel, key: String) {
    model.homeCatalogLoadingKeys[key] = false
}
