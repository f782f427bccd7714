/*
 * Wraps exitPlayerAction as a no-argument callback over the captured exitPlayer function.
 */
package com.dalrotix.app.ui

// Class: DalroTixAppKtLambda22
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda22(
    @JvmField val exitPlayer: Function1<*, *>,
) : Function0<Unit> {

    override fun invoke(): Unit = exitPlayerAction(exitPlayer)
}
