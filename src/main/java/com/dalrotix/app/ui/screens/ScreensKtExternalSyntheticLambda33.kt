/*
 * Wraps a call to screensLambda33 as a one-argument function that receives a LazyListScope. The
 * list, the int, three focus requesters and two functions are bound at construction. Each invoke
 * supplies only the scope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.focus.FocusRequester

class ScreensKtExternalSyntheticLambda33(
    val list0: List<*>,
    val int1: Int,
    val requester2: FocusRequester,
    val function3: Function0<*>,
    val function4: Function1<*, *>,
    val requester5: FocusRequester,
    val requester6: FocusRequester,
) : Function1<Any?, Any> {
    /**
     * The scope is cast to LazyListScope and passed as the eighth argument, after requester6; a
     * null or other type throws.
     */
    override fun invoke(scope: Any?): Any {
        return screensLambda33(
            list0,
            int1,
            requester2,
            function3,
            function4,
            requester5,
            requester6,
            scope as LazyListScope,
        )
    }
}
