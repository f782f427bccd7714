/*
 * Wraps clearPixState$lambda$105$lambda$104 as a no-argument function value that captures nothing.
 */
package com.dalrotix.app.ui.screens

class ProfileScreenKtExternalSyntheticLambda2 : () -> Unit {

    override fun invoke() {
        `clearPixState$lambda$105$lambda$104`()
    }
}
