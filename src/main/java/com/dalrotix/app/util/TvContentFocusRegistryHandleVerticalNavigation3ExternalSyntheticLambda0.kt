/*
 * Forwards each frame timestamp in nanoseconds to
 * TvContentFocusRegistryHandleVerticalNavigation3.onFrameNanos and returns its result.
 */
package com.dalrotix.app.util

public final class TvContentFocusRegistryHandleVerticalNavigation3ExternalSyntheticLambda0 : Function1<Long, Unit> {
    override fun invoke(frameTimeNanos: Long) {
        return TvContentFocusRegistryHandleVerticalNavigation3.onFrameNanos(frameTimeNanos)
    }
}
