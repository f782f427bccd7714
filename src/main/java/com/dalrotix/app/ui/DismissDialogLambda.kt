/*
 * Packages dismissDialog as a no-argument function bound to the given dialog state.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

private class DismissDialogLambda(
    private val dialogState: MutableState<CheckoutResultDialog?>,
) : () -> Unit {
    override fun invoke() = dismissDialog(dialogState)
}
