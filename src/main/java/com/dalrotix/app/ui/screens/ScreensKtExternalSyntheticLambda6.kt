/*
 * Takes no arguments and returns whatever the no-argument LiveScreen function it calls returns.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda6 : Function0<Any?> {
    override fun invoke(): Any? {
        return `LiveScreen$lambda$36$lambda$7$lambda$6$lambda$5`()
    }
}
