/*
 * Captures two strings and an int, and forwards them with the Composer and flags to
 * ProfileHeader$lambda$29.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ProfileScreenKtExternalSyntheticLambda6(
    val firstText: String,
    val secondText: String,
    val changed: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        `ProfileHeader$lambda$29`(firstText, secondText, changed, composer, flags)
    }
}
