package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Writes a boolean into the captured state. */
class SetSeriesPosterCardInnerFlagLambda(@JvmField val state: MutableState<*>?) : (Boolean) -> Any? {
    /**
     * The nullable state is forwarded unchecked, along with the value.
     */
    override fun invoke(value: Boolean): Any? =
        (state as MutableState<Boolean>).toSeriesFocusChangedSubHandler()(value)
}
