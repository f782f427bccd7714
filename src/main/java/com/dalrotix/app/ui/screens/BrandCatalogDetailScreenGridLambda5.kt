/*
 * Key function that casts its argument to an Int index and returns itemKey for that index in the
 * captured list.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.CategoryCarouselItem

 class BrandCatalogDetailScreenGridLambda5(val items: List<CategoryCarouselItem>) : (Any) -> Any {
 override fun invoke(it: Any): Any = itemKey(items, it as Int)
}
