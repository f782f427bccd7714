/*
 * Turns the captured one-argument action into a no-argument block that hands that action to
 * runDelayed.
 */
package com.dalrotix.app.ui.screens

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class ScreensLambda162(val action: Function1<*, *>) : Function0<Unit> {
    override operator fun invoke(): Unit = runDelayed(action)
}
