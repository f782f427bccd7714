/*
 * Takes the same sixteen captured arguments and three integer flags as MoviesScreenLambda2, but
 * forwards them to recomposeMoviesScreenContent instead of recomposeMoviesScreen. The composer and
 * the int it receives go last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer

/** Second recompose callback of the movies screen, with the same captured arguments and change flags. */
class MoviesScreenLambda4(
    val movies: List<*>,
    val series: List<*>,
    val genres: List<*>,
    val moviesById: Map<*, *>,
    val seriesById: Map<*, *>,
    val onGenreSelected: Function2<*, *, *>,
    val onCategorySelected: Function2<*, *, *>,
    val onPlay: Function3<*, *, *, *>,
    val onOpenMovie: Function1<*, *>,
    val onOpenSeries: Function1<*, *>,
    val heroItems: List<*>,
    val selectedIds: Set<*>,
    val onRetry: Function0<*>,
    val onBack: Function0<*>,
    val onScroll: Function1<*, *>,
    val listState: LazyListState,
    val changed: Int,
    val changed1: Int,
    val defaultMask: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, force: Int): Any? {
        // recomposeMoviesScreenContent must accept these nineteen captured values in this order.
        // The three trailing ints never change after construction, so changing them takes a new
        // instance.
        return recomposeMoviesScreenContent(
            movies, series, genres, moviesById, seriesById, onGenreSelected, onCategorySelected, onPlay,
            onOpenMovie, onOpenSeries, heroItems, selectedIds, onRetry, onBack, onScroll, listState,
            changed, changed1, defaultMask, composer, force
        )
    }
}
