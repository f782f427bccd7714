/*
 * Stateless function object whose every call returns clearSelection's result.
 */
package com.dalrotix.app.ui.screens

class ScreensKtExternalSyntheticLambda11 : () -> Any? {

    override fun invoke(): Any? {
        return clearSelection()
    }
}
