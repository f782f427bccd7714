/*
 * Wraps a no-argument function and passes it to LiveTvScreen31228 on each call.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreen31228Lambda10(
    private val function: Function0<*>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdayokCXGvbevP3LAeYrgM2lfMfe_E(function)
}
