/*
 * Focus-properties callback that hands the shared focusState and the FocusProperties being
 * configured to applyFocusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

class MediaCarouselRowLambda2(private val focusState: MutableState<Boolean>) : Function1<FocusProperties, Unit> {
    override operator fun invoke(properties: FocusProperties) {
        return com.dalrotix.app.ui.screens.applyFocusProperties(focusState, properties)
    }
}
