/*
 * Loads one catalog page at offset skip, returning null instead of an empty shelf.
 */
package com.dalrotix.app.data.repository

private suspend fun loadCatalogShelf(entry: NormalizedCatalogEntry, skip: Int): CatalogShelfResult? {
    val metas = StreamingCatalogRepository.fetchCatalogMetas(entry, skip)
    return if (metas.isEmpty()) null else StreamingCatalogRepository.buildShelfResult(entry, metas)
}
