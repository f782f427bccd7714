/*
 * Passes each frame timestamp, in nanoseconds, straight to TvContentFocusRegistry.onFrameNanos.
 */
package com.dalrotix.app.util

public final class TvContentFocusRegistryExternalSyntheticLambda0 : Function1<Long, Unit> {
    override fun invoke(frameTimeNanos: Long) {
        return TvContentFocusRegistry.onFrameNanos(frameTimeNanos)
    }
}
