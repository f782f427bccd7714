/*
 * Wraps resetPixDialog$lambda$24$lambda$23 as a no-argument function value that captures nothing.
 */
package com.dalrotix.app.ui.screens

class ProfileScreenKtExternalSyntheticLambda1 : () -> Unit {

    override fun invoke() {
        `resetPixDialog$lambda$24$lambda$23`()
    }
}
