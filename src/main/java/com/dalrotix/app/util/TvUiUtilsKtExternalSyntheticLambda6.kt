/*
 * Captures a TvVerticalViewportWindow and two indices, and on invoke returns
 * maintainVisibilityWindowReveal applied to them in that order.
 */
package com.dalrotix.app.util

class TvUiUtilsKtExternalSyntheticLambda6(
    @JvmField val window: TvVerticalViewportWindow,
    @JvmField val firstIndex: Int,
    @JvmField val lastIndex: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return maintainVisibilityWindowReveal(window, firstIndex, lastIndex)
    }
}
