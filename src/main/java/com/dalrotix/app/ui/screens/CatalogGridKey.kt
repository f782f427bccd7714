/*
 * Supplies grid item keys by index, delegating to catalogGridKey over the held items.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.StremioMetaItem

internal class CatalogGridKey(
    private val items: List<StremioMetaItem>,
) : kotlin.jvm.functions.Function1 <kotlin.Int, kotlin.Any?> {
    override operator fun invoke(index: kotlin.Int): kotlin.Any = catalogGridKey(items, index)
}
