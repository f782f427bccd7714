package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Writes a boolean into the captured state. */
class SetMediaCardContentFlagLambda(@JvmField val state: MutableState<*>?) : (Boolean) -> Any? {
    /**
     * The value is only forwarded; this instance never stores it.
     */
    override fun invoke(value: Boolean): Any? =
        (state as MutableState<Boolean>).setFlagFourth(value)
}
