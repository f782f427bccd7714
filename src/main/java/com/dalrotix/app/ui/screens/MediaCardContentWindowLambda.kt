package com.dalrotix.app.ui.screens

import com.dalrotix.app.util.TvHorizontalCardWindow

/** Computes a value from the horizontal card window. */
class MediaCardContentWindowLambda(
    @JvmField val flag: Boolean,
    @JvmField val index: Int,
    @JvmField val window: TvHorizontalCardWindow?
) : () -> Any? {
    /**
     * The window may be null and is forwarded without a check.
     */
    override fun invoke(): Any? =
        seriesCardNearVisible(flag, index, window)
}
