/*
 * Snapshot of one featured section: its source, optional catalog key, items and loading flag,
 * which defaults to an empty catalog shelf.
 */
package com.dalrotix.app.data.model

data class DynamicFeaturedState(
    val categoryId: String = "",
    val title: String = "",
    val sourceType: DynamicFeaturedSourceType = DynamicFeaturedSourceType.CATALOG_SHELF,
    val catalogKey: String? = null,
    val items: List<DynamicFeaturedItem> = emptyList(),
    val isLoading: Boolean = false
)
