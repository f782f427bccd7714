/*
 * Pairs a coroutine scope with a scroll state and hands both, plus the Boolean focus flag, to
 * crewFeaturedOnFocusChanged on every focus change.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.CoroutineScope

/** Focus change lambda of the featured crew row. */
class MovieDetailsScreenKtExternalSyntheticLambda12(
    @JvmField val scope: CoroutineScope,
    @JvmField val scrollState: ScrollState,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        return crewFeaturedOnFocusChanged(scope, scrollState, o as Boolean)
    }
}
