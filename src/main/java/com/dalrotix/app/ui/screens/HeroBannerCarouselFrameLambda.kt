/*
 * Frame-time callback taking nanoseconds; its invoke ignores the time and does nothing.
 */
package com.dalrotix.app.ui.screens

private class HeroBannerCarouselFrameLambda : ((Long) -> Unit) {
    override fun invoke(frameTimeNanos: Long) {
    }
}
