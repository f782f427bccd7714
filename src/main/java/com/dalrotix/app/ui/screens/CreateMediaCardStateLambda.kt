package com.dalrotix.app.ui.screens

import androidx.compose.runtime.mutableStateOf

/** Supplies the initial state value of the media card. */
class CreateMediaCardStateLambda : () -> Any? {
    /**
     * Each call creates a new state; nothing is cached in this instance.
     */
    override fun invoke(): Any? = mutableStateOf(false)
}
