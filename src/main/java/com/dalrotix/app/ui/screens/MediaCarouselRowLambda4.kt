/*
 * Captures the same fifteen row arguments as the section function, in the same order, and replays
 * them into mediaCarouselRowItems whenever Compose calls it with a composer.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.dalrotix.app.data.model.MovieItem

class MediaCarouselRowLambda4(private val index: Int, private val title: String, private val movies: List<MovieItem>?, private val isLoading: Boolean, private val items: List<MovieItem>, private val favoriteIds: Set<String>, private val onLoadMore: () -> Unit, private val onRetry: (() -> Unit)?, private val onSeeAll: (() -> Unit)?, private val onOpenMovie: (MovieItem) -> Unit, private val onToggleFavorite: (MovieItem) -> Unit, private val modifier: Modifier?, private val flags: Int, private val flags1: Int, private val flags2: Int) : Function2<Composer?, Int, Unit> {
    /**
     * Only composer and changed come from the call; movies may be null while items is non-null,
     * and the nullable modifier, onRetry and onSeeAll are passed through unchecked.
     */
    override operator fun invoke(composer: Composer?, changed: Int) {
        return com.dalrotix.app.ui.screens.mediaCarouselRowItems(index, title, movies, isLoading, items, favoriteIds, onLoadMore, onRetry, onSeeAll, onOpenMovie, onToggleFavorite, modifier, flags, flags1, flags2, composer, changed)
    }
}
