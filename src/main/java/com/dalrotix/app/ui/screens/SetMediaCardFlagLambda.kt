package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Writes a boolean into the captured state. */
class SetMediaCardFlagLambda(@JvmField val state: MutableState<*>?) : (Boolean) -> Any? {
    /**
     * Matches the other setter lambdas except for the MediaCardKt target.
     */
    override fun invoke(value: Boolean): Any? =
        (state as MutableState<Boolean>).setFlagFifth(value)
}
