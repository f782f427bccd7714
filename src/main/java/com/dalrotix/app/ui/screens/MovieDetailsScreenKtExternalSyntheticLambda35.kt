/*
 * Holds two lists, a string, five focus requesters, a selection callback and a flag fixed at
 * construction. Each call forwards them, with the LazyListScope it receives, to
 * movieDetailsLambda35 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured values and the list scope on to [movieDetailsLambda35]. */
class MovieDetailsScreenKtExternalSyntheticLambda35(
    val list1: List<*>,
    val text: String,
    val focusRequester1: FocusRequester,
    val onSelect: (Any?) -> Unit,
    val focusRequester2: FocusRequester,
    val list2: List<*>,
    val focusRequester3: FocusRequester,
    val flag: Boolean,
    val focusRequester4: FocusRequester,
    val focusRequester5: FocusRequester
) : (LazyListScope) -> Any? {

    /**
     * Only the scope comes from the caller; every other value stays the one captured when the
     * object was built.
     */
    override fun invoke(scope: LazyListScope): Any? {
        return movieDetailsLambda35(list1, text, focusRequester1, onSelect, focusRequester2, list2, focusRequester3, flag, focusRequester4, focusRequester5, scope)
    }
}
