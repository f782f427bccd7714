/*
 * Bundles a shelf key and its normalized entry with its carousel and rawCount.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.CategoryCarouselItem

data class CatalogShelfResult(
    val key: String,
    val entry: NormalizedCatalogEntry,
    val carousel: CategoryCarouselItem,
    val rawCount: Int
)
