/*
 * Binds one channel to the play callback, yielding a no-argument click handler.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

internal class PlayChannelAction(
    private val onPlayChannel: (LiveChannel) -> Unit,
    private val channel: LiveChannel
) : () -> Unit {
    override fun invoke() {
        onPlayChannel(channel)
    }
}
