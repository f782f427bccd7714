package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured focus requesters and the focus properties on to [movieDetailsLambda7]. */
class MovieDetailsScreenKtExternalSyntheticLambda7(
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester
) : (FocusProperties) -> Any? {

    override fun invoke(properties: FocusProperties): Any? {
        // Swapping the two requesters compiles but reverses the order the target receives them in.
        return movieDetailsLambda7(focusRequester1, focusRequester2, properties)
    }
}
