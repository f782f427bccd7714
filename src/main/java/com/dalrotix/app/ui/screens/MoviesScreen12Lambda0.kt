/*
 * Holds sixteen captured values and, when invoked with a LazyListScope, hands them all to
 * buildMoviesList with the scope added last, returning whatever that call returns. Every field is
 * star-typed, so nothing here checks what the values are; buildMoviesList must take them in
 * exactly this order.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

/** Builds the content of the movies list with the captured state and callbacks. */
class MoviesScreen12Lambda0(
    val onPlay: Function3<*, *, *, *>,
    val onOpenMovie: Function1<*, *>,
    val heroFocusRequester: FocusRequester,
    val movieHeroItems: State<*>,
    val selectedChipIndex: MutableState<*>,
    val onRetry: Function0<*>,
    val genres: State<*>,
    val moviesById: Map<*, *>,
    val seriesById: Map<*, *>,
    val sections: List<*>,
    val selectedIds: Set<*>,
    val onGenreSelected: Function2<*, *, *>,
    val onCategorySelected: Function2<*, *, *>,
    val onOpenSeries: Function1<*, *>,
    val expandedSection: MutableState<*>,
    val loading: State<*>,
) : Function1<LazyListScope, Any?> {
    override fun invoke(scope: LazyListScope): Any? {
        // The argument order follows the constructor order with the scope appended, so two
        // same-typed entries such as moviesById and seriesById could be swapped here without a
        // compile error but would mix up the data.
        return buildMoviesList(
            onPlay, onOpenMovie, heroFocusRequester, movieHeroItems, selectedChipIndex, onRetry, genres,
            moviesById, seriesById, sections, selectedIds, onGenreSelected, onCategorySelected, onOpenSeries,
            expandedSection, loading, scope
        )
    }
}
