/*
 * Holds two lists, a map, four focus requesters, an int state and a selection callback fixed at
 * construction. Each call forwards them, with the LazyListScope it receives, to
 * movieDetailsLambda36 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured values and the list scope on to [movieDetailsLambda36]. */
class MovieDetailsScreenKtExternalSyntheticLambda36(
    val list1: List<*>,
    val focusRequester1: FocusRequester,
    val map: Map<*, *>,
    val list2: List<*>,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val focusRequester4: FocusRequester,
    val selectedIndex: MutableIntState,
    val onSelect: (Any?) -> Unit
) : (LazyListScope) -> Any? {

    /**
     * The MutableIntState object itself is passed, not its current int, so the target sees the
     * value held at call time.
     */
    override fun invoke(scope: LazyListScope): Any? {
        return movieDetailsLambda36(list1, focusRequester1, map, list2, focusRequester2, focusRequester3, focusRequester4, selectedIndex, onSelect, scope)
    }
}
