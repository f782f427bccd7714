/*
 * Binds the changelog state holder so changelogAction can be used as a no-argument Unit callback.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda12
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda12(
    @JvmField val changelog: MutableState<*>,
) : Function0<Unit> {

    override fun invoke(): Unit = changelogAction(changelog)
}
