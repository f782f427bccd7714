package com.dalrotix.app.ui.screens

/** Supplies the initial state value of the media card. */
class CreateMediaCardStateLambda : () -> Any? {
    /**
     * Each call delegates anew; nothing is cached in this instance.
     */
    override fun invoke(): Any? = MediaCardKt.createMediaCardState()
}
