/*
 * Captures a selection callback, a LiveChannel and a long-press callback; each invocation hands
 * them to channelAction and returns its result.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.LiveChannel

class ScreensKtExternalSyntheticLambda103(
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val channel: LiveChannel,
    @JvmField val onLongPress: Function3<*, *, *, *>
) : () -> Any? {

    override fun invoke(): Any? {
        return channelAction(onSelect, channel, onLongPress)
    }
}
