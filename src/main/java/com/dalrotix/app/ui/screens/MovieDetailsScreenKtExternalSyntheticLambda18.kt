/*
 * A no-argument click action that passes the captured sources list, the callback and three
 * MutableState values to unlockSourcePickerOnClick in field order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Click lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda18(
    @JvmField val sources: List<*>,
    @JvmField val callback: Function1<*, *>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The state holders are passed by reference, so the target reads and writes the same
        // objects this instance holds.
        return unlockSourcePickerOnClick(sources, callback, firstState, secondState, thirdState)
    }
}
