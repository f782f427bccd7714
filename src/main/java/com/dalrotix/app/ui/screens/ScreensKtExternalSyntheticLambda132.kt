/*
 * Adapts a callback that takes a String and a Boolean. Invoke casts both and calls
 * screensLambda132 with thirteen captured values, including six MutableStates, a FocusRequester
 * and a FocusManager.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

// Forwards the String and Boolean arguments and the captured values to the Screens.kt lambda body.
class ScreensKtExternalSyntheticLambda132(
    val map: Map<*, *>,
    val listState: LazyListState,
    val hashMap: HashMap<*, *>,
    val coroutineScope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val intState: MutableIntState,
    val focusRequester: FocusRequester,
    val focusManager: FocusManager
) : Function2<Any?, Any?, Any?> {

    /**
     * The first argument must be a String and the second a Boolean; either cast throws otherwise,
     * including on null.
     */
    override fun invoke(text: Any?, flag: Any?): Any? {
        // The six MutableStates are passed by position alone, so reordering them silently changes
        // which state the body sees.
        return screensLambda132(map, listState, hashMap, coroutineScope, firstState, secondState, thirdState, fourthState, fifthState, sixthState, intState, focusRequester, focusManager, text as String, flag as Boolean)
    }
}
