/*
 * Focus-change callback that captures the caller's onFocusChanged, a coroutine scope, two
 * focus-tracking states, density, a BringIntoViewRequester, the stored coordinates and the comfort
 * margin. It forwards all of them, plus each FocusState, to
 * TvUiUtilsKtTvDpadFocusable1.handleFocusChanged. Its density, requester, coordsState and margin
 * have the same types as the constructor inputs of TvUiUtilsKtTvDpadFocusable141.
 */
package com.dalrotix.app.util

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

class TvUiUtilsKtTvDpadFocusable1ExternalSyntheticLambda2(
    @JvmField val onFocusChanged: Function1<FocusState, Unit>,
    @JvmField val scope: CoroutineScope,
    @JvmField val isFocusedState: MutableState<Boolean>,
    @JvmField val hadFocusState: MutableState<Boolean>,
    @JvmField val density: Density,
    @JvmField val bringIntoViewRequester: BringIntoViewRequester,
    @JvmField val coordsState: MutableState<LayoutCoordinates?>,
    @JvmField val bringIntoViewComfortDp: Float
) : Function1<FocusState, Any?> {
    override fun invoke(focusState: FocusState): Any? {
        return TvUiUtilsKtTvDpadFocusable1.handleFocusChanged(onFocusChanged, scope, isFocusedState, hadFocusState, density, bringIntoViewRequester, coordsState, bringIntoViewComfortDp, focusState)
    }
}
