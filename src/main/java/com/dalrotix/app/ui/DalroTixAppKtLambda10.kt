/*
 * Binds the whatsNewInfo state holder so whatsNewInfoAction can be passed wherever a no-argument
 * Unit callback is expected.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda10
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda10(
    @JvmField val whatsNewInfo: MutableState<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = whatsNewInfoAction(whatsNewInfo)
}
