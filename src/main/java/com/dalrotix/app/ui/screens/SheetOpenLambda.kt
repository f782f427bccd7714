package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Invokes openSheet with the held state and returns its result on each call.
 */
class SheetOpenLambda(private val state: MutableState<*>) :
    kotlin.jvm.functions.Function0<kotlin.Any?> {
    override fun invoke(): kotlin.Any? = openSheet(state)
}
