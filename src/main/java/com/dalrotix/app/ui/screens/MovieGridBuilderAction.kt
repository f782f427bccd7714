/*
 * Captures movies, selection state, extra entries, click and focus callbacks and the first-item
 * FocusRequester, so a LazyGridScope content lambda can call buildMovieGrid with them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.MovieItem

public class MovieGridBuilderAction(
    private val movies: List<MovieItem>,
    private val showHeader: Boolean,
    private val selectedIds: Set<String>,
    private val extraItems: List<Triple<String, String, Int>>,
    private val onMovieClick: (MovieItem) -> Unit,
    private val onItemFocus: (Int) -> Unit,
    private val firstItemRequester: FocusRequester,
) : (LazyGridScope) -> Any? {
    /**
     * The scope is passed last, after every captured value; the result of buildMovieGrid is
     * returned as is.
     */
    public override fun invoke(scope: LazyGridScope): Any? = buildMovieGrid(movies, showHeader, selectedIds,
        extraItems, onMovieClick, onItemFocus, firstItemRequester, scope)

}
