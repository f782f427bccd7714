/*
 * No-argument callback that passes its stored function to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreen31228Lambda19(
    private val function: Function0<*>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdabMkQUNnySwpcsysb_DZviLiJ2tw(function)
}
