/*
 * Stores this row's index in the shared last-focused-stream state when invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

internal class StreamIndexFocusLambda(
    val index: Int,
    val lastFocusedStreamIndex: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        lastFocusedStreamIndex.intValue = index
    }
}
