package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.repository.CatalogEntityOption

/** `() -> Unit` that opens the given entity option. */
internal class OpenEntityAction(
    private val onOpenEntity: (CatalogEntityOption) -> Unit,
    private val option: CatalogEntityOption,
) : () -> Unit {
    /**
     * Binds one option so each card gets a no-argument click handler.
     */
    override fun invoke() = onOpenEntity(option)
}
