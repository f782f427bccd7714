package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem

/** List item showing the movie hero carousel; series clicks in it are ignored. */
internal fun heroCarouselItem(
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    heroFocusRequester: FocusRequester,
    movieHeroItems: State<List<HeroBannerItem>>,
): @Composable LazyItemScope.() -> Unit = {
    HeroBannerCarousel(
        movieHeroItems.value,
        movieHeroItems.value.isEmpty(),
        onPlay,
        {},
        onOpenMovie,
        heroFocusRequester,
    )
}
