/*
 * Binds the startupCloudflareCooldownSec state holder so startupCloudflareCooldownAction can run
 * as a no-argument Unit callback.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda14
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda14(
    @JvmField val startupCloudflareCooldownSec: MutableState<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = startupCloudflareCooldownAction(startupCloudflareCooldownSec)
}
