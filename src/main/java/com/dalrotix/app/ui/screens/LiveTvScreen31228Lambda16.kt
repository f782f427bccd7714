/*
 * Wraps a one-argument function and passes it to LiveTvScreen31228 when invoked.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreen31228Lambda16(
    private val function: Function1<*, *>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdaZ86_2s4k4JxxeabpYYH6HS8cj_k(function)
}
