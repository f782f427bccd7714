/*
 * On each focus change, passes the captured coroutine scope and scroll state with the Boolean flag
 * to unlockSourcePickerOnFocusChanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/** Focus change lambda of the unlock source picker. */
class MovieDetailsScreenKtExternalSyntheticLambda15(
    @JvmField val scope: CoroutineScope,
    @JvmField val scrollState: ScrollState,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // A null or non-Boolean argument throws on the cast.
        return unlockSourcePickerOnFocusChanged(scope, scrollState, o as Boolean)
    }
}
