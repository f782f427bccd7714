/*
 * Layout callback that hands each new LayoutCoordinates, with the captured coordsState, to
 * TvUiUtilsKtTvDpadFocusable1.storeCoordinates and returns its result.
 */
package com.dalrotix.app.util

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class TvUiUtilsKtTvDpadFocusable1ExternalSyntheticLambda1(
    @JvmField val coordsState: MutableState<LayoutCoordinates?>
) : Function1<LayoutCoordinates, Any?> {
    override fun invoke(coordinates: LayoutCoordinates): Any? {
        return TvUiUtilsKtTvDpadFocusable1.storeCoordinates(coordsState, coordinates)
    }
}
