/*
 * Holds no state; each call returns whatever movieDetailsLambda33 returns.
 */
package com.dalrotix.app.ui.screens

/** Calls [movieDetailsLambda33]. */
class MovieDetailsScreenKtExternalSyntheticLambda33 : () -> Any? {

    override fun invoke(): Any? {
        return movieDetailsLambda33()
    }
}
