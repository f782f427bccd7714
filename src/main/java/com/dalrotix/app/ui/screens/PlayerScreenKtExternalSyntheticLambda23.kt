/*
 * Captures an icon, text, an active flag, an optional Modifier, an optional callback and two Ints.
 * It calls lambda23 with them whenever Compose invokes it with a Composer and an Int. The Modifier
 * and the callback may both be null.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

class PlayerScreenKtExternalSyntheticLambda23(private val icon: ImageVector, private val text: String, private val isActive: Boolean, private val modifier: Modifier?, private val onClick: Function0<*>?, private val changed: Int, private val defaults: Int) : Function2<Composer, Int, Any> {
    override fun invoke(composer: Composer, i: Int): Any = lambda23(
        icon,
        text,
        isActive,
        modifier,
        onClick,
        changed,
        defaults,
        composer,
        i
    )
}
