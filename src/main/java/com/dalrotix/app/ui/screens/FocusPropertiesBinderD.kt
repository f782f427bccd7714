/*
 * Captures two focus requesters, a flag and a third requester, and passes them with the supplied
 * FocusProperties to PlayerScreenFocusHandlers.bindFocusPropertiesD, keeping the flag between
 * second and third.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusPropertiesBinderD(
    private val first: FocusRequester,
    private val second: FocusRequester,
    private val enabled: Boolean,
    private val third: FocusRequester
) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        return PlayerScreenFocusHandlers.bindFocusPropertiesD(first, second, enabled, third, focusProperties)
    }
}
