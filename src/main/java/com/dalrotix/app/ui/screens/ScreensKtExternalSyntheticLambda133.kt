/*
 * Holds three lists, four callbacks and two Ints. Invoke adds the Composer and Int it receives and
 * forwards all eleven values to screensLambda133.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

// Restart lambda of a composable: re-invokes it with the captured arguments.
class ScreensKtExternalSyntheticLambda133(
    val firstList: List<*>,
    val secondList: List<*>,
    val firstAction: Function3<*, *, *, *>,
    val secondAction: Function1<*, *>,
    val thirdList: List<*>,
    val thirdAction: Function1<*, *>,
    val fourthAction: Function0<*>,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, flags: Any?): Any? {
        // thirdList sits between callbacks in the argument order and must stay there to line up
        // with screensLambda133's parameters.
        return screensLambda133(firstList, secondList, firstAction, secondAction, thirdList, thirdAction, fourthAction, changed, defaults, composer as Composer, flags as Int)
    }
}
