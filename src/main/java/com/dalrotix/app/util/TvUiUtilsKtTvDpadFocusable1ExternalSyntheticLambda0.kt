/*
 * Captures the up, down, left and right FocusRequesters and, when Compose supplies
 * FocusProperties, passes all four with the properties to
 * TvUiUtilsKtTvDpadFocusable1.applyFocusNeighbors.
 */
package com.dalrotix.app.util

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class TvUiUtilsKtTvDpadFocusable1ExternalSyntheticLambda0(
    @JvmField val upRequester: FocusRequester,
    @JvmField val downRequester: FocusRequester,
    @JvmField val leftRequester: FocusRequester,
    @JvmField val rightRequester: FocusRequester
) : Function1<FocusProperties, Any?> {
    override fun invoke(properties: FocusProperties): Any? {
        return TvUiUtilsKtTvDpadFocusable1.applyFocusNeighbors(upRequester, downRequester, leftRequester, rightRequester, properties)
    }
}
