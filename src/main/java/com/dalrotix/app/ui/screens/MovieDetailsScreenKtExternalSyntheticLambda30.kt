package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured values and the focus properties on to [movieDetailsLambda30]. */
class MovieDetailsScreenKtExternalSyntheticLambda30(
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val flag1: Boolean,
    val flag2: Boolean
) : (FocusProperties) -> Any? {

    override fun invoke(properties: FocusProperties): Any? {
        // Requesters and flags are matched only by position; swapping flag1 and flag2 compiles yet
        // hands each value to the other parameter.
        return movieDetailsLambda30(focusRequester1, focusRequester2, flag1, flag2, properties)
    }
}
