/*
 * Lazy-row content lambda that fills the given LazyListScope with channel items through
 * buildItems, passing along the favorites and the play and open handlers.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import com.dalrotix.app.data.model.FavoriteChannel
import com.dalrotix.app.data.model.LiveChannel

/**
 * onPlay takes one required string and two that may be null.
 */
class LiveChannelsHorizontalCarouselBuilder(
    private val items: List<LiveChannel>,
    private val favoriteIds: Set<String>,
    private val favorites: List<FavoriteChannel>,
    private val onPlay: (String, String?, String?) -> Unit,
    private val onOpen: (LiveChannel) -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        buildItems(items, favoriteIds, favorites, onPlay, onOpen, lazyListScope)
    }
}
