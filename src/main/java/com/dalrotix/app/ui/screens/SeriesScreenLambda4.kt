/*
 * Runs seriesScreenAction11 with a metadata-refresh callback and a shared Int holder that the
 * callee can read or update.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SeriesScreenLambda4(
    private val refreshSeriesMetadata: () -> Unit,
    private val matchingItems: MutableState<Int>,
) : () -> Unit {
    override fun invoke() = seriesScreenAction11(refreshSeriesMetadata, matchingItems)
}
