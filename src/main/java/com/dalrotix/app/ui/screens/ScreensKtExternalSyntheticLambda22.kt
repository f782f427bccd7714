/*
 * Wraps a call to screensLambda22 as a two-argument function. Two lists, five functions, a set, a
 * flag and two ints are captured once at construction. Each invoke passes them in that same order,
 * followed by the casted call arguments, so any change to screensLambda22's parameter order must
 * be made here too.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensKtExternalSyntheticLambda22(
    val list0: List<*>,
    val list1: List<*>,
    val function2: Function3<*, *, *, *>,
    val function3: Function1<*, *>,
    val function4: Function0<*>,
    val function5: Function1<*, *>,
    val set6: Set<*>,
    val flag7: Boolean,
    val function8: Function0<*>,
    val int9: Int,
    val int10: Int,
) : Function2<Any?, Any?, Any> {
    /**
     * The composer and changed values are appended last, after int10; if either is null or of the
     * wrong type, the cast throws before the call.
     */
    override fun invoke(composer: Any?, changed: Any?): Any {
        return screensLambda22(
            list0,
            list1,
            function2,
            function3,
            function4,
            function5,
            set6,
            flag7,
            function8,
            int9,
            int10,
            composer as Composer,
            changed as Int,
        )
    }
}
