/*
 * Adapts a focus callback: each FocusState it receives goes, together with the captured
 * focusInsideState, to maintainVisibilityWindowOnFocusChanged, whose result it returns.
 */
package com.dalrotix.app.util

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class TvUiUtilsKtExternalSyntheticLambda7(
    @JvmField val focusInsideState: MutableState<Boolean>
) : Function1<FocusState, Any?> {
    override fun invoke(focusState: FocusState): Any? {
        return maintainVisibilityWindowOnFocusChanged(focusInsideState, focusState)
    }
}
