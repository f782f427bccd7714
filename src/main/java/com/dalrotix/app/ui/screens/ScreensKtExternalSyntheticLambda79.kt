/*
 * Takes no arguments and returns the result of a nested LiveScreen function.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda79 : Function0<Any?> {
    override fun invoke(): Any? {
        return `LiveScreen$lambda$36$lambda$7$lambda$6$lambda$5$lambda$4`()
    }
}
