/*
 * Graphics-layer block that passes the captured scale and the GraphicsLayerScope to
 * TvUiUtilsKtTvDpadFocusable1.applyFocusScale on every invocation.
 */
package com.dalrotix.app.util

import androidx.compose.ui.graphics.GraphicsLayerScope

class TvUiUtilsKtTvDpadFocusable1ExternalSyntheticLambda3(
    @JvmField val scale: Float
) : Function1<GraphicsLayerScope, Any?> {
    override fun invoke(layerScope: GraphicsLayerScope): Any? {
        return TvUiUtilsKtTvDpadFocusable1.applyFocusScale(scale, layerScope)
    }
}
