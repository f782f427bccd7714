/*
 * Captures eight arguments. When called with a Composer and an Int, it forwards those eight plus
 * the two new values to screensLambda119.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Restart lambda of a composable: re-invokes it with the captured arguments.
class ScreensKtExternalSyntheticLambda119(
    val index: Int,
    val item: Any?,
    val longValue: Long,
    val flag: Boolean,
    val modifier: Modifier,
    val content: Function2<*, *, *>,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, flags: Any?): Any? {
        // The order must follow screensLambda119's parameters; changed and defaults are both Ints
        // and would compile if swapped.
        return screensLambda119(index, item, longValue, flag, modifier, content, changed, defaults, composer as Composer, flags as Int)
    }
}
