/*
 * Has the same shape as ScreensKtExternalSyntheticLambda23, but calls screensLambda28. It stores a
 * list, a scope, a list state, a requester and a map, and takes only an index when invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda28(
    val list0: List<*>,
    val scope1: CoroutineScope,
    val state2: LazyListState,
    val requester3: FocusRequester,
    val map4: Map<*, *>,
) : Function1<Any?, Any> {
    /**
     * The index is cast to Int and passed last; a null or non-Int value makes the cast throw.
     */
    override fun invoke(index: Any?): Any {
        return screensLambda28(
            list0,
            scope1,
            state2,
            requester3,
            map4,
            index as Int,
        )
    }
}
