/*
 * Binds the pipActive state holder so that pipActiveAction can be stored as a no-argument Unit
 * callback.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda2
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda2(
    @JvmField val pipActive: MutableState<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = pipActiveAction(pipActive)
}
