/*
 * Builds the lazy list content of the featured crew row by passing two lists, four focus
 * requesters, a MutableState, a coroutine scope and a scroll state to crewFeaturedListContent
 * along with the LazyListScope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Lazy list content of the featured crew row. */
class MovieDetailsScreenKtExternalSyntheticLambda24(
    @JvmField val firstList: List<*>,
    @JvmField val firstRequester: FocusRequester,
    @JvmField val state: MutableState<*>,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val secondList: List<*>,
    @JvmField val thirdRequester: FocusRequester,
    @JvmField val fourthRequester: FocusRequester,
    @JvmField val scope: CoroutineScope,
    @JvmField val scrollState: ScrollState,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        // The LazyListScope arrives as the argument. The lists and requesters are forwarded in
        // field order, interleaved rather than grouped by type.
        return crewFeaturedListContent(firstList, firstRequester, state, secondRequester, secondList, thirdRequester, fourthRequester, scope, scrollState,
                o as LazyListScope)
    }
}
