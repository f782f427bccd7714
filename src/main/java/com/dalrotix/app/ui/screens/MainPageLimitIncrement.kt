/*
 * Grows the page limit of the filtered channel list by 50 once index i is within 12 items of it,
 * capped at the list size. For example, with a limit of 50 and 120 channels, an i of 38 raises it
 * to 100.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.LiveChannel

fun mainPageLimitIncrement(
    i: Int,
    filteredState: MutableState<List<LiveChannel>>,
    mainPageLimitState: MutableIntState
) {
                if (filteredState.value.isNotEmpty() && 
                    mainPageLimitState.intValue < filteredState.value.size &&
                    i >= (mainPageLimitState.intValue - 12).coerceAtLeast(0)) {
                    mainPageLimitState.intValue = (mainPageLimitState.intValue + 50).coerceAtMost(filteredState.value.size)
                }
            }
