package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Bumps the refreshNonce holder, so whatever is keyed on it loads again.
 */
internal class SeriesScreenLambda13(
    private val refreshNonce: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        refreshNonce.value++
    }
}
