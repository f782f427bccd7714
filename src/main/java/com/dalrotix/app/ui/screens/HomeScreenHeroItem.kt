/*
 * Shows the home hero banner carousel in a full-width, top-start column, feeding it the current
 * hero items and a loading flag derived from them.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem

/**
 * Bloco hero extraído do corpo de [HomeScreen].
 */
@Composable
internal fun LazyItemScope.HomeScreenHeroItem(
    isLoading: Boolean,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    heroFocusRequester: FocusRequester,
    isScreenVisible: Boolean,
    heroItems: State<List<HeroBannerItem>>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Reading heroItems.value here ties this item's recomposition to that state. The carousel
        // is told it is loading whenever the caller says so or the list is empty, so
        // isLoading=false with zero items still passes true. isScreenVisible is forwarded under
        // the name isScreenFocused.
        HeroBannerCarousel(
            items = heroItems.value,
            isLoading = isLoading || heroItems.value.isEmpty(),
            onPlay = onPlay,
            onOpenSeries = onOpenSeries,
            onOpenMovie = onOpenMovie,
            focusRequester = heroFocusRequester,
            isScreenFocused = isScreenVisible,
        )
    }
}
