package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

/**
 * Callback passing both plan selection states to toggleFlags on every call.
 */
private class ToggleFlagsLambda(
    private val isMonthlySelectedState: MutableState<Boolean>,
    private val isLifetimeSelectedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() =
        toggleFlags(isMonthlySelectedState, isLifetimeSelectedState)
}
