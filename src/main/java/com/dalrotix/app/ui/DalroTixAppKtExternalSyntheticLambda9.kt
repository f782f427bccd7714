/*
 * Packages a no-argument action that passes one held mutable state to resetState.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class DalroTixAppKtExternalSyntheticLambda9(
    @JvmField val state: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return resetState(state)
    }
}
