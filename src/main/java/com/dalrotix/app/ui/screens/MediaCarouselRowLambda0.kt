/*
 * Captures all fifteen arguments of a carousel row section so Compose can call it later as a
 * (Composer, changed) function, passing each one unchanged to mediaCarouselRowSection.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.dalrotix.app.data.model.MovieItem

class MediaCarouselRowLambda0(
    private val index: Int,
    private val title: String,
    private val movies: List<MovieItem>?,
    private val isLoading: Boolean,
    private val items: List<MovieItem>,
    private val favoriteIds: Set<String>,
    private val onLoadMore: () -> Unit,
    private val onRetry: (() -> Unit)?,
    private val onSeeAll: (() -> Unit)?,
    private val onOpenMovie: (MovieItem) -> Unit,
    private val onToggleFavorite: (MovieItem) -> Unit,
    private val modifier: Modifier?,
    private val flags: Int,
    private val flags1: Int,
    private val flags2: Int
) : Function2<Composer?, Int, Unit> {
    /**
     * Appends the current composer and changed bits after the captured values; the captured flags,
     * flags1 and flags2 pass through as stored and are separate from changed.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        return com.dalrotix.app.ui.screens.mediaCarouselRowSection(index, title, movies, isLoading, items, favoriteIds, onLoadMore, onRetry, onSeeAll, onOpenMovie, onToggleFavorite, modifier, flags, flags1, flags2, composer, changed)
    }
}
