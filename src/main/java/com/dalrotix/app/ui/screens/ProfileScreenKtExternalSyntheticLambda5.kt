/*
 * Captures three strings, a list, a selection callback and an int. It forwards them with the
 * incoming Composer and flags to profileSection$lambda$12.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ProfileScreenKtExternalSyntheticLambda5(
    val firstText: String,
    val secondText: String,
    val items: List<String>,
    val thirdText: String,
    val onSelect: (String) -> Unit,
    val changed: Int,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, flags: Int) {
        `profileSection$lambda$12`(firstText, secondText, items, thirdText, onSelect, changed, composer, flags)
    }
}
