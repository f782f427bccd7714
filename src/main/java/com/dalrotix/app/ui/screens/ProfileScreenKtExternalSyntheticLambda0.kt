/*
 * Captures seven values so that a call with a Composer and flags can forward them to
 * PixPaymentDialogContent$lambda$16$lambda$15.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ProfileScreenKtExternalSyntheticLambda0(
    val firstText: String,
    val secondText: String,
    val value: Double,
    val thirdText: String,
    val firstAction: () -> Unit,
    val secondAction: () -> Unit,
    val changed: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        // The captured values go first, and the composer and flags go last.
        `PixPaymentDialogContent$lambda$16$lambda$15`(firstText, secondText, value, thirdText, firstAction, secondAction, changed, composer, flags)
    }
}
