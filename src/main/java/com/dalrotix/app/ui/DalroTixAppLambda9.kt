/*
 * Captures two Compose states. Each no-argument call passes them, state before state1, to
 * DalroTixAppHost.lambda9.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda9(
    private val state: androidx.compose.runtime.MutableState<*>,
    private val state1: androidx.compose.runtime.MutableState<*>
) : () -> kotlin.Unit {
    override fun invoke() {
        return DalroTixAppHost.lambda9(state, state1)
    }
}
