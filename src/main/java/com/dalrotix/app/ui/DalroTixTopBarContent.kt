/*
 * Draws the top bar only when showSolidTopBar is true. Its search action sets the search scope to
 * "ALL" and opens search. Its profile action clears both selected details and switches to the
 * profile tab.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.screens.DalroTixTopBar

class DalroTixTopBarContent(
    private val showSolidTopBar: Boolean,
    private val searchScope: MutableState<String>,
    private val showSearchScreen: MutableState<Boolean>,
    private val selectedMovieForDetails: MutableState<MovieItem?>,
    private val selectedSeriesForDetails: MutableState<SeriesItem?>,
    private val currentTab: MutableState<AppNavTab>,
) {
/**
 * remember keeps each callback the same lambda across recompositions. The last argument is true
 * only while the profile tab is current.
 */
@Composable
operator fun invoke() { if (showSolidTopBar) { DalroTixTopBar(remember { { searchScope.value = "ALL"; showSearchScreen.value = true } }, remember { { selectedMovieForDetails.value = null; selectedSeriesForDetails.value = null; currentTab.value = AppNavTab.PROFILE } }, currentTab.value == AppNavTab.PROFILE) } }
}
