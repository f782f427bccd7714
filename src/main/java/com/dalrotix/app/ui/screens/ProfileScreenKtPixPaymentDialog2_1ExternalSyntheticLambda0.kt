/*
 * Turns a Context, a string and a boolean state into a no-argument action that calls
 * PixPaymentDialog$lambda$45$lambda$44$lambda$43 with them.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

class ProfileScreenKtPixPaymentDialog2_1ExternalSyntheticLambda0(
    val context: Context,
    val text: String,
    val state: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        `PixPaymentDialog$lambda$45$lambda$44$lambda$43`(context, text, state)
    }
}
