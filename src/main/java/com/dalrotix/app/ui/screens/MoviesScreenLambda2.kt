/*
 * Keeps every argument of a movies screen call plus three integer flags. When invoked with a
 * Composer and an int, it forwards all of them to recomposeMoviesScreen in constructor order, with
 * the composer and that int last, and returns that call's value unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer

/** Recompose callback that runs the movies screen again with the captured arguments and change flags. */
class MoviesScreenLambda2(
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
        // changed, changed1 and defaultMask are set once at construction; only composer and force
        // can differ between calls.
        return recomposeMoviesScreen(
            movies, series, genres, moviesById, seriesById, onGenreSelected, onCategorySelected, onPlay,
            onOpenMovie, onOpenSeries, heroItems, selectedIds, onRetry, onBack, onScroll, listState,
            changed, changed1, defaultMask, composer, force
        )
    }
}
