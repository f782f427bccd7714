package com.dalrotix.app.ui.screens

// Frame callback used while focusing a season; it only waits for the next frame.
internal class FocusSeasonFrameLambda : Function1<Long, Unit> {
    /**
     * The frame time is unused, and nothing runs inside the frame.
     */
    override fun invoke(frameTimeNanos: Long) {
    }
}
