/*
 * Holds one float and passes it, together with the GraphicsLayerScope received on invoke, to
 * screensLambda25, whose result is returned.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

class ScreensKtExternalSyntheticLambda25(
    val float0: Float
) : Function1<Any?, Any> {
    override fun invoke(scope: Any?): Any {
        return screensLambda25(
            float0,
            scope as GraphicsLayerScope,
        )
    }
}
