/*
 * Stores a one-argument function and passes it to LiveTvScreen31228 when run.
 */
package com.dalrotix.app.ui.screens

class LiveTvScreen31228Lambda21(
    private val function: Function1<*, *>
) : () -> Unit {

    override fun invoke() =
        LiveTvScreen31228.lambdaNp76k4EPgtA4OgrlejqtAENJ3gQ(function)
}
