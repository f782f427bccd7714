package com.dalrotix.app.ui.screens

/** Frame callback that ignores the frame time it receives. */
internal class ContinueWatchingTvActionSelector : (Long) -> Unit {
    /**
     * Holds no state, so one instance can be shared by every caller.
     */
    override fun invoke(frameTimeNanos: Long) {
    }
}
