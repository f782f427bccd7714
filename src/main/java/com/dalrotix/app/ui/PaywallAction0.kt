/*
 * Wraps two states as a no-argument callable delegating to paywallPrimaryAction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class PaywallAction0(
    val first: MutableState<*>,
    val second: MutableState<*>
) : Function0<Any> {

    override fun invoke(): Any {
        return paywallPrimaryAction(first, second)
    }
}
