/*
 * Defers requestFocusFor with a fixed enabled flag, item index and card window until the function
 * is invoked.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.TvHorizontalCardWindow

class DynamicFeaturedCarouselLambda2(
    private val enabled: Boolean,
    private val index: Int,
    private val window: TvHorizontalCardWindow,
) : Function0<Unit> {
    override fun invoke() {
        requestFocusFor(enabled, index, window)
    }
}
