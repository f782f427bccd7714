/*
 * Holds a list, a map, two int states and a focus requester, and serves as a block run against a
 * LazyListScope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda0(
    private val list: List<*>,
    private val firstState: MutableIntState,
    private val map: HashMap<*, *>,
    private val focusRequester: FocusRequester,
    private val secondState: MutableIntState
) : (LazyListScope) -> Unit {

    /**
     * Passes the stored references and the received scope, in that order, to LiveTvScreen31228.
     */
    override fun invoke(scope: LazyListScope) =
        LiveTvScreen31228.lambdaG_bRlQVQ3ACg2XALfs72mo_Pntg(list, firstState, map, focusRequester, secondState, scope)
}
