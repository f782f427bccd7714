/*
 * Holds two lists, three callbacks of different arities and a set. Invoke appends the Composer and
 * Int and passes all ten values to screensLambda13.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

// Restart lambda of a composable: re-invokes it with the captured arguments.
class ScreensKtExternalSyntheticLambda13(
    val firstList: List<*>,
    val secondList: List<*>,
    val firstAction: Function3<*, *, *, *>,
    val secondAction: Function0<*>,
    val thirdAction: Function1<*, *>,
    val set: Set<*>,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, flags: Any?): Any? {
        // firstList and secondList share a type, so only their position keeps them in the right
        // order.
        return screensLambda13(firstList, secondList, firstAction, secondAction, thirdAction, set, changed, defaults, composer as Composer, flags as Int)
    }
}
