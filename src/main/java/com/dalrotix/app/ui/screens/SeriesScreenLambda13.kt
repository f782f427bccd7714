package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Passes the refreshNonce holder rather than its Int, so seriesScreenAction6 can read or update
 * the current value.
 */
internal class SeriesScreenLambda13(
    private val refreshNonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction6(refreshNonce)
}
