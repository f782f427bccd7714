/*
 * Focus-properties callback that passes a captured MutableState and the FocusProperties being
 * configured to onFocusPropertiesChanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

class ScreensKtExternalSyntheticLambda114(
    @JvmField val state: MutableState<*>
) : (FocusProperties) -> Any? {

    override fun invoke(focusProperties: FocusProperties): Any? {
        return onFocusPropertiesChanged(state, focusProperties)
    }
}
