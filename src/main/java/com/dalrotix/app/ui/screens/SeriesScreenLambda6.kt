/*
 * Passes a retry callback and a shared Int holder to seriesScreenAction13 each time it is invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SeriesScreenLambda6(
    private val onRetry: () -> Unit,
    private val matchingItems: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction13(onRetry, matchingItems)
}
