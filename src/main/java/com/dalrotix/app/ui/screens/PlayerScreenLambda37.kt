/*
 * Passes each FocusProperties object to configureFocus and adds no logic of its own.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties

internal class PlayerScreenLambda37 : Function1<FocusProperties, Unit> {
    override operator fun invoke(properties: FocusProperties) {
        configureFocus(properties)
    }
}
