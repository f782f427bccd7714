/*
 * Copies a focus change into the shared tab-focused flag that sets the tab's colours.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class TabFocusChangedLambda(
    val isTabFocused: MutableState<Boolean>
) : Function1<Boolean, Unit> {
    override fun invoke(
        it: Boolean
    ) {
        isTabFocused.value = it
    }
}
