/*
 * Function object that passes each FocusProperties configuration straight to
 * PlayerSeekLambdas.focusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties

internal class PlayerFocusPropertiesLambda : (FocusProperties) -> Unit {
    override fun invoke(p1: FocusProperties) {
        return PlayerSeekLambdas.focusProperties(p1)
    }
}
