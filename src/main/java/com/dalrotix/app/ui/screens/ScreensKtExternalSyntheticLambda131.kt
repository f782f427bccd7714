/*
 * Adapts a Boolean callback. Invoke casts its argument and calls screensLambda131 with a
 * LazyListState, a list, a HashMap, a CoroutineScope, two MutableStates, a MutableIntState and a
 * FocusRequester, all captured at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

// Forwards the Boolean argument and the captured values to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda131(
    val listState: LazyListState,
    val items: List<*>,
    val hashMap: HashMap<*, *>,
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val intState: MutableIntState,
    val focusRequester: FocusRequester
) : Function1<Any?, Any?> {

    /**
     * Throws if the argument is null or not a Boolean.
     */
    override fun invoke(value: Any?): Any? {
        return screensLambda131(listState, items, hashMap, coroutineScope, firstState, secondState, intState, focusRequester, value as Boolean)
    }
}
