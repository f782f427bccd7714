/*
 * Function object that captures every input of brandCatalogDetailScreenContent and replays them
 * when it is invoked with a Composer and a changed mask. The screen's group, option, items, key
 * set and all callbacks are kept as given, so each call renders from the same captured values.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup

 /**
  * changedFlags, changedFlagsHigh and defaultFlags are stored alongside the other inputs and
  * passed back unchanged on every invocation.
  */
 class BrandCatalogDetailScreenLambda1(val group: CatalogGroup, val option: CatalogEntityOption, val text: String, val item: CategoryCarouselItem, val secondItem: CategoryCarouselItem, val firstFlag: Boolean, val secondFlag: Boolean, val items: List<CategoryCarouselItem>, val keys: Set<String>, val callback: () -> Any, val secondCallback: () -> Any, val thirdCallback: () -> Any, val itemCallback: (CategoryCarouselItem) -> Any, val groupCallback: (CatalogGroup) -> Any, val optionCallback: (CatalogEntityOption) -> Any, val secondItemCallback: (CategoryCarouselItem) -> Any, val fourthCallback: () -> Any, val changedFlags: Int, val changedFlagsHigh: Int, val defaultFlags: Int) : (Any, Any) -> Any {
 /**
  * Both arguments arrive as Any: composer is cast to Composer and changed to Int, and a mismatch
  * throws ClassCastException.
  */
 override fun invoke(composer: Any, changed: Any): Any = brandCatalogDetailScreenContent(group, option, text, item, secondItem, firstFlag, secondFlag, items, keys, callback, secondCallback, thirdCallback, itemCallback, groupCallback, optionCallback, secondItemCallback, fourthCallback, changedFlags, changedFlagsHigh, defaultFlags, composer as Composer, changed as Int)
}
