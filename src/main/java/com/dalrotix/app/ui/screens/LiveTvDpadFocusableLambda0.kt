/*
 * Focus-change callback that forwards each FocusState, together with the handler and the Boolean
 * state, to LiveTvDpadFocusable1.onFocusState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class LiveTvDpadFocusableLambda0(
    private val handler: (FocusState) -> Unit,
    private val state: MutableState<Boolean>
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) = LiveTvDpadFocusable1.onFocusState(handler, state, focusState)
}
