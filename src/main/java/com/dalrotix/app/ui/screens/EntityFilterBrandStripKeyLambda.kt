package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogEntityOption

/** `(Int, CatalogEntityOption) -> Any` that builds the item key for the brand strip. */
internal class EntityFilterBrandStripKeyLambda : (Int, CatalogEntityOption) -> Any {
    /**
     * Compose requires unique keys within a list; entityFilterBrandStripKey decides how they're
     * built.
     */
    override fun invoke(index: Int, option: CatalogEntityOption): Any = entityFilterBrandStripKey(index, option)
}
