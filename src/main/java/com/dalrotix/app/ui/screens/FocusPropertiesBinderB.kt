/*
 * Captures three focus requesters and, when Compose supplies the FocusProperties to configure,
 * passes them in this order to PlayerScreenFocusHandlers.bindFocusPropertiesB.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusPropertiesBinderB(
    private val first: FocusRequester,
    private val second: FocusRequester,
    private val third: FocusRequester
) : Function1<FocusProperties, Unit> {
    override fun invoke(focusProperties: FocusProperties) {
        return PlayerScreenFocusHandlers.bindFocusPropertiesB(first, second, third, focusProperties)
    }
}
