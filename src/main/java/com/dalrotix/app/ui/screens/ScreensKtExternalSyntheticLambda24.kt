/*
 * Wraps a call to screensLambda24 as a one-argument function that receives a LazyListScope. The
 * two lists, ints, focus requesters, map, functions and mutable state are bound when the object is
 * built. Each invoke supplies only the scope, so the same object can be invoked again with a
 * different scope while keeping the same captured values.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda24(
    val list0: List<*>,
    val int1: Int,
    val requester2: FocusRequester,
    val map3: Map<*, *>,
    val function4: Function1<*, *>,
    val function5: Function1<*, *>,
    val requester6: FocusRequester,
    val list7: List<*>,
    val function8: Function1<*, *>,
    val state9: MutableState<*>,
) : Function1<Any?, Any> {
    /**
     * The incoming value must be a LazyListScope; it is cast and passed after state9, the last
     * captured value, and a null or other type throws.
     */
    override fun invoke(scope: Any?): Any {
        return screensLambda24(
            list0,
            int1,
            requester2,
            map3,
            function4,
            function5,
            requester6,
            list7,
            function8,
            state9,
            scope as LazyListScope,
        )
    }
}
