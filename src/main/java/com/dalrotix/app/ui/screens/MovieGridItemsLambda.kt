/*
 * Captures the filtered categories and movies, per-category focus requesters, the selected
 * category index state and a favorite callback so a lazy list can later build the movie grid
 * through movieGridItems.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class MovieGridItemsLambda(
  private val `$filteredCategories`: List<*>,
  private val `$topBarFocusRequester`: FocusRequester?,
  private val `$categoryFocusRequesters`: Map<*, *>,
  private val `$filteredMovies`: List<*>,
  private val `$moviePosterFocusRequester`: FocusRequester?,
  private val `$isSearchFocused`: Boolean,
  private val `$searchFocusRequester`: FocusRequester?,
  private val `$enterFromCategoryRequester`: FocusRequester?,
  private val `$selectedCategoryIndex`: MutableState<*>,
  private val `$onFavoriteClick`: Function1<*, *>,
) : (LazyListScope) -> Any {
  /**
   * Several arguments share the FocusRequester? type, so a change in order on either side would
   * still compile while handing requesters to the wrong parameter; the LazyListScope goes last.
   */
  override operator fun invoke(p1: LazyListScope): Any = movieGridItems(`$filteredCategories`,
		`$topBarFocusRequester`,
		`$categoryFocusRequesters`,
		`$filteredMovies`,
		`$moviePosterFocusRequester`,
		`$isSearchFocused`,
		`$searchFocusRequester`,
		`$enterFromCategoryRequester`,
		`$selectedCategoryIndex`,
		`$onFavoriteClick`,
		p1)
}
