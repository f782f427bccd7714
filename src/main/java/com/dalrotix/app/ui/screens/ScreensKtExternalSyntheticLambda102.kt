/*
 * Stateless function object that returns whatever dismissAction returns on each call.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda102 : () -> Any? {

    override fun invoke(): Any? {
        return dismissAction()
    }
}
