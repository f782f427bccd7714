/*
 * Function object that holds every value the grid body needs and, when invoked with the grid's
 * LazyGridScope, passes them all to gridContent in one call. The captured list, option, focus
 * requesters, mutable states and callbacks are kept as the references given at construction. The
 * argument order must match gridContent's parameter list, with the scope always passed last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup

 /**
  * Twenty-six captured values, among them seven focus requesters and four item callbacks, flow
  * through untouched, so a new gridContent parameter needs a matching field here and a matching
  * position in the call below.
  */
 class BrandCatalogDetailScreenGridLambda0(val items: List<CategoryCarouselItem>, val flag: Boolean, val option: CatalogEntityOption, val size: Float, val color: Color, val text: String, val groups: List<CatalogGroup>, val indexState: MutableIntState, val callback: () -> Any, val firstFocusRequester: FocusRequester, val secondFocusRequester: FocusRequester, val thirdFocusRequester: FocusRequester, val secondCallback: () -> Any, val group: CatalogGroup, val flagState: MutableState<Boolean>, val fourthFocusRequester: FocusRequester, val fifthFocusRequester: FocusRequester, val sixthFocusRequester: FocusRequester, val seventhFocusRequester: FocusRequester, val textState: MutableState<String>, val keys: Set<String>, val otherItems: List<CategoryCarouselItem>, val itemCallback: (CategoryCarouselItem) -> Any, val secondItemCallback: (CategoryCarouselItem) -> Any, val thirdItemCallback: (CategoryCarouselItem) -> Any, val fourthItemCallback: (CategoryCarouselItem) -> Any) : (Any) -> Any {
 /**
  * The argument is cast to LazyGridScope, so invoking this with any other type throws
  * ClassCastException before gridContent runs.
  */
 override fun invoke(LazyVerticalGrid: Any): Any = gridContent(items, flag, option, size, color, text, groups, indexState, callback, firstFocusRequester, secondFocusRequester, thirdFocusRequester, secondCallback, group, flagState, fourthFocusRequester, fifthFocusRequester, sixthFocusRequester, seventhFocusRequester, textState, keys, otherItems, itemCallback, secondItemCallback, thirdItemCallback, fourthItemCallback, LazyVerticalGrid as LazyGridScope)
}
