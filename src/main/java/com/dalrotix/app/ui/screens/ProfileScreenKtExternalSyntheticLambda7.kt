/*
 * Captures a Modifier, two strings and two ints. When invoked, it hands them with the given
 * Composer and flags to ProfileCard$lambda$34.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ProfileScreenKtExternalSyntheticLambda7(
    val modifier: Modifier,
    val firstText: String,
    val secondText: String,
    val changed: Int,
    val defaults: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        `ProfileCard$lambda$34`(modifier, firstText, secondText, changed, defaults, composer, flags)
    }
}
