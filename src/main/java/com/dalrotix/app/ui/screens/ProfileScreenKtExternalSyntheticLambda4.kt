/*
 * Binds one fixed string to a selection callback, giving a no-argument action.
 */
package com.dalrotix.app.ui.screens

class ProfileScreenKtExternalSyntheticLambda4(
    val onSelect: (String) -> Unit,
    val value: String,
) : () -> Unit {

    override fun invoke() {
        onSelect(value)
    }
}
