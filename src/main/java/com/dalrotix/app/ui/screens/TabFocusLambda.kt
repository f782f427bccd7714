/*
 * Copies a tab's focus changes into state that TabLabel reads for color and weight.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TabFocusLambda(
    private val isTabFocusedState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        isTabFocusedState.value = focused
    }
}
