/*
 * Calls onPlay with the given item and with selectedId's value read at invoke time, not at
 * creation. If the value changes from null to 3 after creation, the call passes 3.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.SeriesItem

internal class SeriesScreenLambda11(
    private val onPlay: (SeriesItem, Int?) -> Unit,
    private val selectedId: MutableState<Int?>,
) : (SeriesItem) -> Unit {
    override fun invoke(p1: SeriesItem) = onPlay(p1, selectedId.value)
}
