package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured focus requesters and the focus properties on to [movieDetailsLambda3]. */
class MovieDetailsScreenKtExternalSyntheticLambda3(
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val focusRequester4: FocusRequester
) : (FocusProperties) -> Any? {

    override fun invoke(properties: FocusProperties): Any? {
        // The four requesters share one type, so their order must match movieDetailsLambda3's
        // parameters; a swap compiles silently. Properties go last.
        return movieDetailsLambda3(focusRequester1, focusRequester2, focusRequester3, focusRequester4, properties)
    }
}
