package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Opens the sheet: sets the held Boolean state to true on each call.
 */
class SheetOpenLambda(private val state: MutableState<*>) :
    kotlin.jvm.functions.Function0<kotlin.Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): kotlin.Any? {
        (state as MutableState<Boolean>).value = true
        return Unit
    }
}
