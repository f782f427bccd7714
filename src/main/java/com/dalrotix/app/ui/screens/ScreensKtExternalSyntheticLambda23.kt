/*
 * Stores a list, a coroutine scope, a list state, a focus requester and a map, and turns a
 * one-argument call into a call to screensLambda23. The caller supplies only the index, and every
 * other value comes from construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class ScreensKtExternalSyntheticLambda23(
    val list0: List<*>,
    val scope1: CoroutineScope,
    val state2: LazyListState,
    val requester3: FocusRequester,
    val map4: Map<*, *>,
) : Function1<Any?, Any> {
    /**
     * The index is cast to Int and passed as the last argument; a null or non-Int value makes the
     * cast throw.
     */
    override fun invoke(index: Any?): Any {
        return screensLambda23(
            list0,
            scope1,
            state2,
            requester3,
            map4,
            index as Int,
        )
    }
}
