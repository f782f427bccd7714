package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

/** Computes a value from the slot configuration and the captured state. */
class MediaCardSlotLambda(
    @JvmField val flag: Boolean,
    @JvmField val index: Int,
    @JvmField val config: StremioTvSlotConfig?,
    @JvmField val state: MutableState<*>?
) : () -> Any? {
    /**
     * Same inputs as the content-slot lambda, but routed to a different MediaCardKt function.
     */
    override fun invoke(): Any? =
        seriesSlotFocused(flag, index, config!!, state as MutableState<Boolean>)
}
