/*
 * Holds one Compose state and hands it to DalroTixAppHost.lambda87 on each call.
 */
package com.dalrotix.app.ui

class DalroTixAppLambda87(
    private val state: androidx.compose.runtime.MutableState<*>
) : () -> kotlin.Unit {
    override fun invoke() {
        return DalroTixAppHost.lambda87(state)
    }
}
