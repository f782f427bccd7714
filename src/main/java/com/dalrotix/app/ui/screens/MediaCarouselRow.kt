package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.delay

@Composable
fun CategoryCarouselHeader(title: String, onSeeAll: () -> Unit, modifier: Modifier = Modifier) {
    val isTv by TvUiUtils.isDpadModeActive()
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the title only the space the See-all button leaves, so a long genre
        // name is cut with an ellipsis and the button stays visible.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium
        )
        // Removing focus leaves the click handler attached, so touch and mouse can still open the
        // full list in D-pad mode.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .focusProperties {
                    // Not focusable while D-pad mode is active.
                    if (isTv) {
                        canFocus = false
                    }
                }
                .clickable(onClick = onSeeAll)
                .padding(horizontal = 6.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Ver tudo",
                color = orangePrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(2.dp))
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = "Ver tudo de $title",
                modifier = Modifier.size(16.dp),
                tint = orangePrimary
            )
        }
    }
}

/**
 * Placeholder sized like a carousel card, shown while a row's items load.
 */
@Composable
fun CarouselCardSkeleton(
    horizontal: Boolean = false,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    // On TV the width comes from fixed constants chosen by horizontal. Off TV horizontal is
    // ignored and every skeleton uses the portrait width.
    val cardWidth = if (isTv) {
        if (horizontal) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH
    } else {
        rememberCarouselCardWidth(isTv)
    }
    val imageModifier = if (isTv) {
        Modifier.height(TV_CAROUSEL_IMAGE_HEIGHT)
    } else {
        // Height follows width at 2:3, so a 120 dp card is 180 dp tall.
        Modifier.aspectRatio(2f / 3f)
    }
    Box(
        modifier = modifier
            .width(cardWidth)
            .then(imageModifier)
            .clip(RoundedCornerShape(if (isTv) 10.dp else 12.dp))
            .background(Color(0xFF181C2A))
    )
}

@Composable
fun MovieCategoryCarouselRow(
    id: Int,
    genreName: String,
    movies: List<MovieItem>,
    showFavoriteIndicator: Boolean,
    favorites: List<FavoriteItem>,
    watchingIds: Set<String> = emptySet(),
    onEnsureLoaded: () -> Unit,
    onTitleClick: (() -> Unit)? = null,
    onSeeAll: () -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onToggleFavorite: (MovieItem) -> Unit,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    // Keyed on id and isTv, so switching input mode reruns the load request, without a delay on
    // touch.
    LaunchedEffect(id, isTv) {
        // On D-pad, wait briefly so fast scrolling does not load every row it passes.
        if (isTv) {
            // If the row leaves composition, or its id or isTv changes, before this delay ends,
            // the effect is cancelled and onEnsureLoaded is not called for that run. Rows scrolled
            // past during held-key repeat wait 220 ms instead of 120 ms.
            delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
        }
        onEnsureLoaded()
    }
    // The same list state goes to StremioTvFixedSlotProvider and to the row content, so both work
    // from one scroll position.
    val listState = rememberLazyListState()
    val contentPadding = rememberStremioTrailingPadding(false)
    // Touch screens narrower than 600 dp get 8 dp gaps; D-pad mode always gets 14 dp. A 411 dp
    // phone gets 8 dp, a 600 dp tablet 14 dp.
    val trackSpacing = if (!isTv && LocalConfiguration.current.screenWidthDp < 600) 8.dp else 14.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryCarouselHeader(title = genreName, onSeeAll = onSeeAll)
        Spacer(Modifier.height(if (isTv) 6.dp else 3.dp))

        StremioTvFixedSlotProvider(0.dp, 16.dp, listState) {
            movieCategoryCarouselRowContent(
                listState = listState,
                showFavoriteIndicator = showFavoriteIndicator,
                onTitleClick = onTitleClick,
                items = movies,
                contentPadding = contentPadding,
                trackSpacing = trackSpacing,
                isTv = isTv,
                id = id,
                title = genreName,
                watchingIds = watchingIds,
                favorites = favorites,
                onItemClick = onOpenMovie,
                onLongPress = onToggleFavorite,
            )
        }
    }
}

/**
 * Unlike the movie row, favorites defaults to empty and onToggleFavorite may be null. It is passed
 * on unchanged as onLongPress.
 */
@Composable
fun SeriesCategoryCarouselRow(
    id: Int,
    genreName: String,
    seriesList: List<SeriesItem>,
    showFavoriteIndicator: Boolean,
    favorites: List<FavoriteItem> = emptyList(),
    watchingIds: Set<String> = emptySet(),
    onEnsureLoaded: () -> Unit,
    onTitleClick: (() -> Unit)? = null,
    onSeeAll: () -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavorite: ((SeriesItem) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val isTv by TvUiUtils.isDpadModeActive()
    LaunchedEffect(id, isTv) {
        // On D-pad, wait briefly so fast scrolling does not load every row it passes.
        if (isTv) {
            delay(if (TvUiUtils.isRapidKeyRepeatActive()) 220L else 120L)
        }
        onEnsureLoaded()
    }
    val listState = rememberLazyListState()
    val contentPadding = rememberStremioTrailingPadding(false)
    val trackSpacing = if (!isTv && LocalConfiguration.current.screenWidthDp < 600) 8.dp else 14.dp

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CategoryCarouselHeader(title = genreName, onSeeAll = onSeeAll)
        Spacer(Modifier.height(if (isTv) 6.dp else 3.dp))

        StremioTvFixedSlotProvider(0.dp, 16.dp, listState) {
            seriesCategoryCarouselRowContent(
                listState = listState,
                showFavoriteIndicator = showFavoriteIndicator,
                onTitleClick = onTitleClick,
                items = seriesList,
                contentPadding = contentPadding,
                trackSpacing = trackSpacing,
                isTv = isTv,
                id = id,
                title = genreName,
                watchingIds = watchingIds,
                favorites = favorites,
                onLongPress = onToggleFavorite,
                onItemClick = onOpenSeries,
            )
        }
    }
}
