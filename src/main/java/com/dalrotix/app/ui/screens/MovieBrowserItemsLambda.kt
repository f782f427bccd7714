/*
 * Fixes the browser's categories, query, movie list, focus requesters and focus flags at
 * construction, giving a function that a lazy list calls with its scope to emit items.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

class MovieBrowserItemsLambda(
  private val `$categories`: List<*>,
  private val `$query`: String,
  private val `$categoryFocusRequester`: FocusRequester?,
  private val `$onCategoryFocused`: Function1<*, *>,
  private val `$isSearchFocused`: Boolean,
  private val `$searchFocusRequester`: FocusRequester?,
  private val `$movies`: List<*>,
  private val `$movieFocusRequester`: FocusRequester?,
  private val `$enterFromCategory`: Boolean,
  private val `$enterFromCategoryRequester`: FocusRequester?,
  private val `$topBarFocusRequester`: FocusRequester?,
) : (LazyListScope) -> Any {
  /**
   * Arguments follow constructor order with the scope appended last, so adding a parameter to
   * movieBrowserItems means changing both the field list and this call.
   */
  override operator fun invoke(p1: LazyListScope): Any = movieBrowserItems(`$categories`,
		`$query`,
		`$categoryFocusRequester`,
		`$onCategoryFocused`,
		`$isSearchFocused`,
		`$searchFocusRequester`,
		`$movies`,
		`$movieFocusRequester`,
		`$enterFromCategory`,
		`$enterFromCategoryRequester`,
		`$topBarFocusRequester`,
		p1)
}
