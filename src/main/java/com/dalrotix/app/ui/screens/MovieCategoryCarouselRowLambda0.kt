/*
 * No-argument action that passes the row's slot config, list scroll state and shared TV-mode flag
 * to handleRowEntry each time it runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import com.dalrotix.app.util.StremioTvSlotConfig

class MovieCategoryCarouselRowLambda0(private val rowSlotConfig: StremioTvSlotConfig, private val listState: LazyListState, private val isTvMode: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        return com.dalrotix.app.ui.screens.handleRowEntry(rowSlotConfig, listState, isTvMode)
    }
}
