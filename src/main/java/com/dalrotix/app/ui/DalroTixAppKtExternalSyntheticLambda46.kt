/*
 * Maps each CategoryCarouselItem through carouselItemKey; it holds no state, so one instance can
 * be shared.
 */
package com.dalrotix.app.ui

import com.dalrotix.app.data.model.CategoryCarouselItem

class DalroTixAppKtExternalSyntheticLambda46 : Function1<CategoryCarouselItem, Any?> {

    override fun invoke(item: CategoryCarouselItem): Any? {
        return carouselItemKey(item)
    }
}
