/*
 * Stores a list, a function and a MutableState, and on each no-argument invoke passes them in that
 * order to screensLambda32.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensKtExternalSyntheticLambda32(
    val list0: List<*>,
    val function1: Function1<*, *>,
    val state2: MutableState<*>,
) : Function0<Any> {
    override fun invoke(): Any {
        return screensLambda32(
            list0,
            function1,
            state2,
        )
    }
}
