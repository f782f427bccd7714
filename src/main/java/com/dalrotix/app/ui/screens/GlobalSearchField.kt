/*
 * Renders the trailing clear button of the search field only while the query has text. A click
 * clears the query through GlobalSearchClearQuery, and the D-pad wiring ties the button to the
 * search field and a top bar target. A down press goes through GlobalSearchClearButtonDown to
 * jumpDownFromSearchBar. Both handlers are remembered, so recomposition reuses the same instances.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.tvDpadFocusable

// Clear button of the search field, shown while the query is not empty.
internal class GlobalSearchField(
    private val `query`: String,
    private val `onQueryChange`: (String) -> Unit,
    private val `isTvMode`: MutableState<Boolean>,
    private val `searchFieldRequester`: FocusRequester,
    private val `clearButtonRequester`: FocusRequester,
    private val `topBarDownRequester`: FocusRequester,
    private val `jumpDownFromSearchBar`: () -> Boolean,
    private val `pendingJumpToResults`: MutableState<Boolean>
) {
  @Composable
  fun invoke() {
    // With an empty query nothing is composed here, so clearButtonRequester has no button
    // attached.
    if (`query`.length > 0) {
      // It is keyed on the callback, the TV flag state and the field requester, so it is rebuilt
      // only when one of those changes.
      val clearQuery = remember(`onQueryChange`, `isTvMode`, `searchFieldRequester`) {
        GlobalSearchClearQuery(`onQueryChange`, `searchFieldRequester`, `pendingJumpToResults`, `isTvMode`)
      }
      val onDown = remember(`jumpDownFromSearchBar`) {
        GlobalSearchClearButtonDown(`jumpDownFromSearchBar`)
      }
      // The modifier gets the search field as the left neighbour, topBarDownRequester as the down
      // neighbour, onDown for down presses, and a 1.08 scale on focus.
      IconButton(onClick=clearQuery, modifier=Modifier.tvDpadFocusable(shape=CircleShape, scaleOnFocus=1.08F, focusRequester=`clearButtonRequester`, downFocusRequester=`topBarDownRequester`, leftFocusRequester=`searchFieldRequester`, onDownPressed=onDown), content={ Icon(Icons.Default.Close, contentDescription=null) })
    }
  }
}
