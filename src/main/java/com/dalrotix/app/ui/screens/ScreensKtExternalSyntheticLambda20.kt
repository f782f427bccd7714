/*
 * Keeps one list and, each time it is invoked with no arguments, passes that list to
 * screensLambda20 and returns its result.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda20(
    val list0: List<*>
) : Function0<Any> {
    override fun invoke(): Any {
        return screensLambda20(list0)
    }
}
