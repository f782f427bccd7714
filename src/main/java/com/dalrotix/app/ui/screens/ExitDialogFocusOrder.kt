/*
 * Wraps a focusProperties lambda in a class: invoking it passes both focus requesters and the
 * received properties to LiveTvExitDialogFocus.setFocusOrder.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class ExitDialogFocusOrder(
    private val first: FocusRequester,
    private val second: FocusRequester
) : Function1<FocusProperties, kotlin.Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        LiveTvExitDialogFocus.setFocusOrder(first, second, focusProperties)
    }
}
