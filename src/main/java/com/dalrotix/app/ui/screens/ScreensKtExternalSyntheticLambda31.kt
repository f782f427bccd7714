/*
 * Wraps a call to screensLambda31 as a function that takes no arguments, with two lists, two
 * functions, an int and a MutableState fixed at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ScreensKtExternalSyntheticLambda31(
    val list0: List<*>,
    val function1: Function1<*, *>,
    val int2: Int,
    val list3: List<*>,
    val function4: Function1<*, *>,
    val state5: MutableState<*>,
) : Function0<Any> {
    /**
     * Every call forwards the same six captured values in declaration order.
     */
    override fun invoke(): Any {
        return screensLambda31(
            list0,
            function1,
            int2,
            list3,
            function4,
            state5,
        )
    }
}
