package com.dalrotix.app.ui.screens

import androidx.compose.ui.graphics.GraphicsLayerScope

// Graphics layer block using the three captured float values.
class ScreensKtExternalSyntheticLambda121(
    val firstFloat: Float,
    val secondFloat: Float,
    val thirdFloat: Float
) : Function1<Any?, Any?> {

    override fun invoke(scope: Any?): Any? {
        // The three floats are fixed at construction, so a change needs a new instance.
        return screensLambda121(firstFloat, secondFloat, thirdFloat, scope as GraphicsLayerScope)
    }
}
