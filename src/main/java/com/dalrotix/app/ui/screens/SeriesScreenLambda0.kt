/*
 * Forwards each list it receives to seriesScreenAction1, together with a fixed item and a shared
 * holder for a nullable Boolean.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.SeriesItem

internal class SeriesScreenLambda0(
    private val item: SeriesItem,
    private val state: MutableState<Boolean?>,
) : (List<*>) -> Unit {
    override fun invoke(p1: List<*>) = seriesScreenAction1(item, state, p1)
}
