package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Writes a boolean into the captured state. */
class SetSeriesPosterCardFlagLambda(@JvmField val state: MutableState<*>?) : (Boolean) -> Any? {
    /**
     * The nullable state is passed on unchecked with the value.
     */
    override fun invoke(value: Boolean): Any? =
        (state as MutableState<Boolean>).toSeriesFocusChangedHandler()(value)
}
