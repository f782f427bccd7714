/*
 * A no-argument callback that, when invoked, hands the exit dialog's visibility flag and the
 * nullable first-channel focus requester state to LiveTvExitDialogFocus.action.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

internal class ExitDialogStateAction(
    private val showExitDialogState: MutableState<Boolean>,
    private val firstVisibleChannelFocusRequesterState: MutableState<FocusRequester?>
) : Function0<kotlin.Unit> {
    override fun invoke() {
        LiveTvExitDialogFocus.action(showExitDialogState, firstVisibleChannelFocusRequesterState)
    }
}
