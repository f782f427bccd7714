/*
 * Adapts carouselRowKey to an (index, item) key function, binding the catalog bundle so each row
 * item's key is computed with it.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.UserAddonCatalogBundle

class CarouselRowKeyAction(private val bundle: UserAddonCatalogBundle) : Function2<Int, StremioMetaItem, Any> {
    override operator fun invoke(index: Int, item: StremioMetaItem): Any {
        return carouselRowKey(bundle, index, item)
    }
}
