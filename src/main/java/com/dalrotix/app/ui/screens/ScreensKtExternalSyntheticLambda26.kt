/*
 * Wraps a call to screensLambda26 as a one-argument function taking a LazyListScope. Fifteen
 * values are captured at construction: three lists, two ints, a float, two focus requesters, a
 * map, a SeriesItem, three functions and two mutable states. On invoke they are forwarded in
 * declaration order, followed by the scope, so the field order must match screensLambda26's
 * parameters exactly.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda26(
    val list0: List<*>,
    val int1: Int,
    val requester2: FocusRequester,
    val map3: Map<*, *>,
    val item4: SeriesItem,
    val int5: Int,
    val list6: List<*>,
    val float7: Float,
    val function8: Function1<*, *>,
    val list9: List<*>,
    val function10: Function1<*, *>,
    val requester11: FocusRequester,
    val state12: MutableState<*>,
    val state13: MutableState<*>,
    val function14: Function1<*, *>,
) : Function1<Any?, Any> {
    /**
     * The scope is cast to LazyListScope and added as the sixteenth argument; a null or
     * non-LazyListScope value throws at the cast.
     */
    override fun invoke(scope: Any?): Any {
        return screensLambda26(
            list0,
            int1,
            requester2,
            map3,
            item4,
            int5,
            list6,
            float7,
            function8,
            list9,
            function10,
            requester11,
            state12,
            state13,
            function14,
            scope as LazyListScope,
        )
    }
}
