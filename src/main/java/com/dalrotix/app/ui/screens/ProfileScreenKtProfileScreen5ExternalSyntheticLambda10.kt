/*
 * Captures a boolean state and acts as a FocusProperties block, passing both to
 * ProfileScreen$lambda$20$lambda$19$lambda$18$lambda$17.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

class ProfileScreenKtProfileScreen5ExternalSyntheticLambda10(
    val state: MutableState<Boolean>,
) : (FocusProperties) -> Unit {

    override fun invoke(properties: FocusProperties) {
        `ProfileScreen$lambda$20$lambda$19$lambda$18$lambda$17`(state, properties)
    }
}
