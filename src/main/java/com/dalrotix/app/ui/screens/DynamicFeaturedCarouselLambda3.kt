/*
 * Focus-change callback that passes each new focused flag, together with the held Boolean state,
 * to setTvModeState.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class DynamicFeaturedCarouselLambda3(private val state: MutableState<Boolean>) :
    Function1<Boolean, Unit> {
    override fun invoke(focused: Boolean) {
        setTvModeState(
            state = state,
            it = focused,
        )
    }
}
