/*
 * Holds all the search results grid needs: the three result lists, the section visibility flags,
 * the selected tab, the focus requesters and the click callbacks. It replays them into
 * searchResultsGrid whenever the lazy grid runs its content block. As fields, they give the grid
 * one object to call each time it builds its items.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

// Builds the content of the search results grid.
internal class GlobalSearchResultsContent(
    private val movieResults: List<MovieItem>,
    private val seriesResults: List<SeriesItem>,
    private val liveResults: List<LiveChannel>,
    private val isTvMode: MutableState<Boolean>,
    private val showMovies: Boolean,
    private val selectedTab: Int,
    private val focusRequesterTopBarDown: FocusRequester,
    private val focusRequesterSearchBar: FocusRequester,
    private val onMovieClick: (MovieItem) -> Unit,
    private val showSeries: Boolean,
    private val onSeriesClick: (SeriesItem) -> Unit,
    private val showLive: Boolean,
    private val onChannelClick: (LiveChannel) -> Unit
) : Function1<LazyGridScope, Unit> {
  /**
   * Arguments go over in order with the grid scope last. Keep this order in step with
   * searchResultsGrid, because the three show flags share a type, and so do the two requesters.
   */
  override fun invoke(`p1`: LazyGridScope) =
      searchResultsGrid(movieResults, seriesResults, liveResults, isTvMode, showMovies, selectedTab, focusRequesterTopBarDown, focusRequesterSearchBar, onMovieClick, showSeries, onSeriesClick, showLive, onChannelClick, `p1`)
}
