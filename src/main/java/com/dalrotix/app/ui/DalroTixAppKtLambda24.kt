/*
 * Binds the pipActive state holder so that pipActiveReturnAction runs as a no-argument Unit
 * callback.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda24
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda24(
    @JvmField val pipActive: MutableState<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = pipActiveReturnAction(pipActive)
}
