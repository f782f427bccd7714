/*
 * Captures a two-argument click callback with one catalog entry and its CategoryCarouselItem;
 * invoking it passes all three to carouselEntryClick and returns the result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class ScreensKtExternalSyntheticLambda106(
    @JvmField val onClick: Function2<*, *, *>,
    @JvmField val entry: NormalizedCatalogEntry,
    @JvmField val item: CategoryCarouselItem
) : () -> Any? {

    override fun invoke(): Any? {
        return carouselEntryClick(onClick, entry, item)
    }
}
