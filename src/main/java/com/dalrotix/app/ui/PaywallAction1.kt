/*
 * Wraps three states as a no-argument callable that forwards them, in order, to
 * paywallSecondaryAction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class PaywallAction1(
    val first: MutableState<*>,
    val second: MutableState<*>,
    val third: MutableState<*>
) : Function0<Any> {

    override fun invoke(): Any {
        return paywallSecondaryAction(
            first, second, third
        )
    }
}
