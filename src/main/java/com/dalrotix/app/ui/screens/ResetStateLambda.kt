/*
 * A no-argument action that passes its captured MutableState to SeriesDetailView4.resetState on
 * every call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/** Действие над сохранённым MutableState. */
internal class ResetStateLambda(private val state: MutableState<*>) : () -> Unit {
    override fun invoke() {
        SeriesDetailView4.resetState(state)
    }
}
