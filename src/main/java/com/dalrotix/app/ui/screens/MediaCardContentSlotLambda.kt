package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.StremioTvSlotConfig

/** Computes a value from the slot configuration and the captured state. */
class MediaCardContentSlotLambda(
    @JvmField val flag: Boolean,
    @JvmField val index: Int,
    @JvmField val config: StremioTvSlotConfig?,
    @JvmField val state: MutableState<*>?
) : () -> Any? {
    /**
     * Delegates from flag, index, config and state on every call; nothing is stored here.
     */
    override fun invoke(): Any? =
        seriesSlotFocused(flag, index, config!!, state as MutableState<Boolean>)
}
