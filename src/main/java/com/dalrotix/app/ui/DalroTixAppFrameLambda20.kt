package com.dalrotix.app.ui

/** رد نداء الإطار (TV D-pad). */
class DalroTixAppFrameLambda20 : Function1<Long, Unit> {
    /**
     * Forwards each frame time, in nanoseconds, to DalroTixAppTvFocusSync20.onFrameNanos.
     */
    override fun invoke(frameNanos: Long): Unit =
        DalroTixAppTvFocusSync20.onFrameNanos(frameNanos)
}
