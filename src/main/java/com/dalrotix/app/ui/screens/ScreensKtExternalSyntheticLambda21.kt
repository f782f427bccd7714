/*
 * Wraps a call to screensLambda21 as a two-argument function so the call can be passed around and
 * run later. The list, three functions and two ints are fixed at construction, and each invoke
 * passes them, followed by the two call arguments, to screensLambda21.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda21(
    val list0: List<*>,
    val function1: Function3<*, *, *, *>,
    val function2: Function1<*, *>,
    val function3: Function1<*, *>,
    val int4: Int,
    val int5: Int,
) : Function2<Any?, Any?, Any> {
    /**
     * The first argument is cast to Composer and the second to Int, so a null or wrong-typed value
     * throws before screensLambda21 runs.
     */
    override fun invoke(composer: Any?, changed: Any?): Any {
        return screensLambda21(
            list0,
            function1,
            function2,
            function3,
            int4,
            int5,
            composer as Composer,
            changed as Int,
        )
    }
}
