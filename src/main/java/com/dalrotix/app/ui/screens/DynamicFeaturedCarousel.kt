/*
 * Shows a featured-content section as a header with a "see all" action above a horizontal row of
 * 16:9 artwork cards, and shows nothing once loading has finished with no items.
 * DynamicFeaturedLandscapeCarousel picks a card width from the D-pad mode flag and the screen
 * width, then passes that width, the shared LazyListState and the mode state to the carousel
 * content inside StremioTvFixedSlotProvider. Each DynamicFeaturedLandscapeCard chooses a backdrop,
 * falling back to the poster if the backdrop fails, and on TV may hold back artwork loading until
 * the card has stayed near the visible window. The card's focus callback drives its border colour,
 * border width and title colour.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.Coil
import coil.compose.AsyncImage
import coil.memory.MemoryCache
import coil.request.ImageRequest
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.delay

@Composable
fun DynamicFeaturedLandscapeCarousel(
    state: DynamicFeaturedState,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onSeeAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // While loading, an empty list still renders the header and the row; the section is dropped
    // only when loading has finished with no items.
    if (!state.isLoading && state.items.isEmpty()) return

    val isTvModeState = rememberDpadModeState()
    val rapidDpadMode by isTvModeState
    val configuration = LocalConfiguration.current
    val rawWidthDp = configuration.screenWidthDp
    // The phone layout is used only when D-pad mode is off and the screen is narrower than 600 dp,
    // which matches the middle branch of the width choice below.
    val isPhoneLayout = !rapidDpadMode && rawWidthDp < 600
    
    val targetCardWidth = remember(rapidDpadMode, rawWidthDp) {
        when {
            rapidDpadMode -> 276.dp
            rawWidthDp < 600 -> {
                // A phone card is about 1.42 times narrower than the screen minus 28 dp. For
                // example, 390 dp gives 362 / 1.42 ≈ 254.9 dp, while 320 dp gives about 205.6 dp
                // and is raised to 220 dp. At 500 dp the result of about 332.4 dp is capped at 276
                // dp.
                val width = (maxOf(rawWidthDp - 28, 240) / 1.42f).dp
                width.coerceIn(220.dp, 276.dp) 
            }
            else -> 284.dp
        }
    }
    
    val listState = rememberLazyListState()
    val trailingListPadding = rememberStremioTrailingPadding(false)

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank title from the state falls back to the fixed Portuguese heading.
        SectionHeaderWithAction(
            title = state.title.takeIf { it.isNotBlank() } ?: "Destaques",
            actionLabel = "Ver todos",
            onAction = onSeeAll
        )
        Spacer(Modifier.height(if (rapidDpadMode) 6.dp else 3.dp))

        StremioTvFixedSlotProvider(
            0f,
            16.dp,
            listState,
            expandableCardRow = false,
        ) {
            // The call returns a value that is invoked at once with (), so its content is emitted
            // inside the slot provider's scope.
            DynamicFeaturedLandscapeCarouselContent(
                state = state,
                trailingEndPadding = trailingListPadding,
                isCompactPhone = isPhoneLayout,
                listState = listState,
                isTvMode = isTvModeState,
                cardWidth = targetCardWidth,
                onOpenSeries = onOpenSeries,
                onOpenMovie = onOpenMovie,
            )()
        }
    }
}

@Composable
internal fun DynamicFeaturedLandscapeCard(
    item: DynamicFeaturedItem,
    cardWidth: Dp,
    index: Int,
    isTvMode: Boolean,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    val window = LocalTvHorizontalCardWindow.current
    val interactionSource = remember { MutableInteractionSource() }
    var isFocused by remember { mutableStateOf(false) }

    // Artwork is allowed outside TV mode, for a negative index, or when no card window is
    // provided. Otherwise the window must report the index as near the visible range.
    val shouldRenderArtwork by remember(isTvMode, index, window) {
        derivedStateOf { !isTvMode || index < 0 || window?.isIndexNearVisible(index) ?: true }
    }

    val preferredBackdropUrl = item.preferredBackdropUrl
    val posterUrl = item.posterUrl?.takeIf { it.isNotBlank() }

    // Keyed on the backdrop URL, so a new backdrop clears an earlier failure flag.
    var backdropFailed by remember(preferredBackdropUrl) { mutableStateOf(false) }

    // Once the backdrop has failed, this becomes null, and the card falls back to the poster
    // through imageUrl.
    val backdrop = remember(preferredBackdropUrl, backdropFailed, isTvMode) {
        val url = preferredBackdropUrl?.takeIf { !backdropFailed }
        if (url != null) {
            if (isTvMode) TvUiUtils.rewriteTmdbImageForTv(url, true) else url
        } else {
            null
        }
    }

    val poster = remember(posterUrl, isTvMode) {
        posterUrl?.let { url ->
            if (isTvMode) TvUiUtils.rewriteTmdbImageForTv(url, false) else url
        }
    }

    val hasDedicatedBackdrop = backdrop != null
    val low = TvUiUtils.isLowEndTvHardware.value
    val imageUrl = backdrop ?: poster
    
    // Coil's memory cache is checked once per URL with a key built from the URL string, so artwork
    // already in memory can skip the TV load delay.
    val imageCached = remember(imageUrl, context) {
        if (imageUrl == null) false
        else {
            Coil.imageLoader(context).memoryCache?.get(MemoryCache.Key(imageUrl)) != null
        }
    }
    
    // This is only the starting value for the current URL and window flag. The LaunchedEffect
    // below may change it later. On TV, artwork starts allowed if it is cached, or if the card is
    // near the window while no rapid key repeat is active.
    val shouldRenderArtworkState = remember(imageUrl, shouldRenderArtwork) {
        mutableStateOf(
            if (isTvMode) {
                imageCached || (shouldRenderArtwork && !TvUiUtils.isRapidKeyRepeatActive())
            } else true
        )
    }

    var allowImageLoad by shouldRenderArtworkState

    // On TV, artwork that is not cached loads only after staying near the visible window for 115 ms.
    LaunchedEffect(imageUrl, shouldRenderArtwork, isTvMode) {
        // Leaving the window hides artwork even when it was cached or already shown.
        if (!shouldRenderArtwork) {
            allowImageLoad = false
            return@LaunchedEffect
        }
        if (!isTvMode) return@LaunchedEffect
        // Artwork that was already allowed at start skips the wait.
        if (allowImageLoad) return@LaunchedEffect
        // If the URL or window flag changes within these 115 ms, the effect restarts and this
        // pending load is dropped.
        delay(115L)
        allowImageLoad = true
    }

    val shape = RoundedCornerShape(12.dp)
    val borderColor = when {
        isFocused && isTvMode -> OrangePrimary
        isFocused -> OrangePrimary.copy(alpha = 0.85f)
        else -> Color.White.copy(alpha = 0.10f)
    }
    
    // Off TV the border colour fades over 150 ms. On TV it changes at once.
    val animatedBorderColor = if (!isTvMode) {
        animateColorAsState(
            borderColor,
            animationSpec = tween(150, easing = FastOutSlowInEasing),
            label = "dynamicFeaturedBorder"
        ).value
    } else {
        borderColor
    }

    // Empty rating and year parts are skipped. For example, rating "7.8", year "2021" and a series
    // give "7.8 • 2021 • Série", and a movie with neither gives just "Filme".
    val metaText = remember(item.rating, item.year, item.type) {
        buildList {
            if (!item.rating.isNullOrBlank()) add(item.rating)
            if (!item.year.isNullOrBlank()) add(item.year)
            add(if (item.type == ContentType.SERIES) "Série" else "Filme")
        }.joinToString(" • ")
    }

    Surface(
        modifier = Modifier
            .width(cardWidth)
            .aspectRatio(16f / 9f)
            .tvFocusable(
                shape,
                when {
                    // The second argument to tvFocusable is 1.04 on TV unless the hardware is
                    // flagged low-end, 1 on low-end TV, and 1.02 off TV.
                    isTvMode && !low -> 1.04f
                    isTvMode -> 1f
                    else -> 1.02f
                },
                0.dp,
                carouselItemIndex = index,
            ) { isFocused = it }
            .clickable(
                interactionSource = interactionSource,
                indication = if (isTvMode) null else LocalIndication.current,
                onClick = onClick
            ),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF131622),
        tonalElevation = 0.dp,
        border = BorderStroke(if (isFocused) 2.5.dp else 0.8.dp, animatedBorderColor),
    ) {
        // Layers are stacked in order: the image or placeholder, an extra gradient when only the
        // poster is shown, the shared bottom gradient, and then the text.
        Box {
            if (shouldRenderArtworkState.value) {
                // A load error flags the backdrop as failed only while a backdrop is in use. That
                // switches the image to the poster, and a later poster error is not retried.
                imageUrl?.let { url ->
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(url)
                            .crossfade(!isTvMode && !low)
                            .build(),
                        contentDescription = item.title,
                        contentScale = ContentScale.Crop,
                        onError = { if (hasDedicatedBackdrop) backdropFailed = true },
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            } else {
                // A plain dark fill keeps the card's size and look while artwork is held back.
                Box(modifier = Modifier.fillMaxSize().background(Color(0xFF171B23)))
            }

            // Poster art gets an extra darkening layer under the shared gradient, so the text
            // stays readable over artwork that was not made for a landscape crop.
            if (!hasDedicatedBackdrop && shouldRenderArtworkState.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.72f)))
                        )
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.82f))
                        )
                    )
            )

            // Title and meta text sit at the bottom start, over the darkest part of the gradients.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(horizontal = 14.dp, vertical = 12.dp)
            ) {
                // The title turns orange while the card has focus, matching the border.
                Text(text = item.title, color = if (isFocused) OrangePrimary else Color.White, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(3.dp))
                Text(text = metaText, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Keeps a card's focus flag in [state]. */
internal fun setTvModeState(state: MutableState<Boolean>, it: Boolean) {
    state.value = it
}
