/*
 * Keeps a channel, three flags, an index and three callbacks. Invoke adds the Composer and Int and
 * hands all twelve values to screensLambda127.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import com.dalrotix.app.data.model.LiveChannel

// Restart lambda of a composable: re-invokes it with the captured arguments.
class ScreensKtExternalSyntheticLambda127(
    val channel: LiveChannel,
    val firstFlag: Boolean,
    val secondFlag: Boolean,
    val thirdFlag: Boolean,
    val index: Int,
    val firstAction: Function3<*, *, *, *>,
    val secondAction: Function1<*, *>,
    val thirdAction: Function1<*, *>,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The casts throw if the arguments are not a Composer and a non-null Int.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // The compiler cannot tell the three Boolean flags apart, so their order must be kept.
        return screensLambda127(channel, firstFlag, secondFlag, thirdFlag, index, firstAction, secondAction, thirdAction, changed, defaults, composer as Composer, flags as Int)
    }
}
