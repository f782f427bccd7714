package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.TvHorizontalCardWindow

/** Computes a value from the horizontal card window. */
class MediaCardWindowLambda(
    @JvmField val flag: Boolean,
    @JvmField val index: Int,
    @JvmField val window: TvHorizontalCardWindow?
) : () -> Any? {
    /**
     * Like the content-window lambda, but calls a different MediaCardKt function.
     */
    override fun invoke(): Any? =
        seriesCardNearVisible(flag, index, window)
}
