/*
 * Renders a horizontally paged strip of hero banners. HeroBannerCarousel sizes the area and shows
 * a flat placeholder while loading or when there are no items. Otherwise it builds a
 * HorizontalPager whose focus request, focus listener and key handler sit on the pager itself.
 * Each page is drawn by HeroBannerCarouselPageContent, which gets the item list, its index and the
 * shared MutableState holders for D-pad mode, low-end hardware and banner focus. Because the page
 * reads those holders, it recomposes when any of them changes. In D-pad mode pages take no taps
 * and show button visuals tinted by banner focus; in touch mode the page and a pill Surface route
 * taps to the series, movie or stream callbacks.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvFocusable

/**
 * Hero banners at the top of Home, one page each. On TV the whole banner takes focus: OK opens the
 * active banner, Left/Right turn pages, and it asks for focus when Home is shown. While the banners
 * load, a dark block keeps their place.
 */
@Composable
internal fun HeroBannerCarousel(
    items: List<HeroBannerItem>,
    isLoading: Boolean,
    onPlay: (String, String, ContentType) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    focusRequester: FocusRequester,
    isScreenFocused: Boolean = true,
) {
    // Read through .value, so the hero height, the pager modifiers and the page layout all switch
    // when the mode changes.
    val isDpadMode = rememberDpadModeState()
    val isLowEndTv = remember { mutableStateOf(false) }
    // The holder is remembered once and its value is refreshed from TvUiUtils on every
    // recomposition of the carousel, so pages keep a stable MutableState object while its value
    // follows the shared flag.
    isLowEndTv.value = TvUiUtils.isLowEndTvHardware.value
    // Written by the pager's onFocusChanged and read by each page to tint its buttons; it is also
    // passed to the focus effect.
    val isBannerFocused = remember { mutableStateOf(false) }
    val configuration = LocalConfiguration.current
    // In D-pad mode the height is 60% of screen height, so 540dp gives 324dp. Otherwise it is 56%
    // of screen width capped at 420dp: 400dp gives 224dp, while 900dp gives 504dp, which is cut to
    // 420dp.
    val heroHeight = if (isDpadMode.value) {
        (configuration.screenHeightDp * 0.6f).dp
    } else {
        (configuration.screenWidthDp * 0.56f).dp.coerceAtMost(420.dp)
    }
    // The placeholder uses the same height as the pager, so nothing below it shifts when loading
    // ends. The early return also keeps the pager from being built with zero pages.
    if (isLoading || items.isEmpty()) {
        Box(Modifier.fillMaxWidth().height(heroHeight).background(Color(0xFF151926)))
        return
    }
    // The page count is supplied as a lambda, so it is read again and follows items.size when the
    // list changes.
    val pagerState = rememberPagerState { items.size }
    // A scope tied to this composition, handed to the key handler so any work it launches ends
    // when the carousel leaves composition.
    val bannerScope = rememberCoroutineScope()
    val bannerContext = LocalContext.current
    val registry = LocalTvContentFocusRegistry.current
    val overlayActive = LocalTvOverlayActive.current
    // The active banner opens as the page's own tap does.
    val openActiveHeroDetails = {
        items.getOrNull(pagerState.currentPage)?.let { item ->
            val series = item.seriesItem
            val movie = item.movieItem
            // currentPage is read at call time, so the key handler opens whichever page is
            // showing; an out-of-range index gives null and nothing happens. If a type's detail
            // item is missing, a non-blank streamUrl is played instead, and if that is blank too
            // the call does nothing.
            when {
                item.type == ContentType.SERIES && series != null -> onOpenSeries(series)
                item.type == ContentType.MOVIE && movie != null -> onOpenMovie(movie)
                item.streamUrl.isNotBlank() -> onPlay(item.streamUrl, item.title, item.type)
            }
        }
        Unit
    }
    // Keyed on screen focus and overlay state: a change to either cancels the running effect and
    // starts a new one. Nothing is launched while isScreenFocused is false.
    LaunchedEffect(isScreenFocused, overlayActive) {
        if (isScreenFocused) {
            heroBannerFocusEffect(overlayActive, registry, focusRequester, isDpadMode, isBannerFocused)
        }
    }
    // The focus requester, focus listener and key handler are attached to the pager as a whole
    // rather than to pages, so focus stays on one node while pages turn. Modifier.focusable is
    // added only in D-pad mode.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier
            .fillMaxWidth()
            .height(heroHeight)
            .focusRequester(focusRequester)
            .onFocusChanged { isBannerFocused.value = it.isFocused || it.hasFocus }
            .onKeyEvent(HeroBannerKeyHandler(pagerState, items, bannerScope, openActiveHeroDetails))
            .tvFocusable(RoundedCornerShape(0.dp), 1f, 0.dp, isTopHero = true)
            .then(if (isDpadMode.value) Modifier.focusable() else Modifier),
    ) { page ->
        HeroBannerCarouselPageContent(
            items, page, onOpenSeries, onOpenMovie, onPlay, isDpadMode, bannerContext, isLowEndTv, isBannerFocused,
        )
    }
}

/**
 * Draws one page: the artwork under scrims, a badge line, the title, an optional overview and
 * action visuals. It indexes items directly, so pageIndex must be inside the list. The carousel
 * ensures this by sizing the pager from items.size.
 */
@Composable
internal fun PagerScope.HeroBannerCarouselPageContent(
    items: List<HeroBannerItem>,
    pageIndex: Int,
    onOpenSeries: (SeriesItem) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onPlay: (String, String, ContentType) -> Unit,
    isDpadMode: MutableState<Boolean>,
    bannerContext: Context,
    isLowEndTv: MutableState<Boolean>,
    isBannerFocused: MutableState<Boolean>
) {
    val item = items[pageIndex]
    // The when has no else branch, so it must cover every ContentType; adding a value to the enum
    // means adding a label here.
    val typeLabel = when (item.type) {
        ContentType.SERIES -> "SÉRIE"
        ContentType.MOVIE -> "FILME"
        ContentType.LIVE -> "AO VIVO"
    }

    // Opens series or movie details; otherwise plays the stream directly when one is set.
    fun openHeroDetails() {
        // Same choice as openActiveHeroDetails in the carousel, but bound to this page's item
        // rather than the current page, so a tap opens the page that was tapped.
        val series = item.seriesItem
        val movie = item.movieItem
        when {
            item.type == ContentType.SERIES && series != null -> onOpenSeries(series)
            item.type == ContentType.MOVIE && movie != null -> onOpenMovie(movie)
            !item.streamUrl.isNullOrBlank() -> onPlay(item.streamUrl, item.title, item.type)
        }
    }

    // The delegated reads subscribe this page to the shared states, so a change in mode, hardware
    // flag or focus recomposes it.
    val isDpad by isDpadMode
    val isLowEndDpad by isLowEndTv
    val isFocused by isBannerFocused
    // In touch mode a tap anywhere on the page opens it. In D-pad mode the box has no click
    // handler, and OK is handled by the pager's key handler.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (isDpad) Modifier
                else Modifier.clickable { openHeroDetails() }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // If rewriteTmdbImageForTv returns null, the raw imageUrl is used unchanged.
        val optimizedHeroUrl = remember(item.imageUrl, isDpad, isLowEndDpad) {
            TvUiUtils.rewriteTmdbImageForTv(
                rawUrl = item.imageUrl,
                useW1280 = true,
                isDpadMode = true
            ) ?: item.imageUrl
        }
        // Only D-pad mode on low-end hardware asks for 854x480; every other case asks for
        // 1280x720. INEXACT precision and RGB565 let Coil decode at a nearby size with a cheaper
        // pixel format. Both cache keys are the URL itself, so pages that share an image also
        // share cache entries.
        val heroModel = remember(optimizedHeroUrl, bannerContext, isDpad, isLowEndDpad) {
            ImageRequest.Builder(bannerContext)
                .data(optimizedHeroUrl)
                .size(
                    width = if (isDpad && isLowEndDpad) 854 else 1280,
                    height = if (isDpad && isLowEndDpad) 480 else 720
                )
                .allowRgb565(true)
                .precision(Precision.INEXACT)
                .crossfade(false)
                .memoryCacheKey(optimizedHeroUrl)
                .diskCacheKey(optimizedHeroUrl)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build()
        }
        AsyncImage(
            model = heroModel,
            contentDescription = item.title,
            modifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // Scrims keep the overlaid text readable on top of the artwork.
                    val horizontalScrim = if (isDpad) {
                        // Only D-pad mode adds a left-to-right darkening. It sits behind the text
                        // column, which covers the left 58% of the width in that mode.
                        Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0f to Color(0xE6080A10),
                                0.32f to Color(0x99080A10),
                                0.62f to Color(0x26080A10),
                                1f to Color.Transparent
                            )
                        )
                    } else null

                    val verticalScrim = if (isDpad) {
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color(0x33000000),
                                0.35f to Color.Transparent,
                                0.62f to Color(0x8C090A0F),
                                0.84f to Color(0xD9090A0F),
                                1f to Color(0xF2090A0F)
                            )
                        )
                    } else {
                        // Touch mode has no horizontal scrim, so this gradient darkens both the
                        // top edge and the lower part where the full-width text sits.
                        Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color(0x99000000),
                                0.15f to Color.Transparent,
                                0.35f to Color(0x26090A0F),
                                0.58f to Color(0x99090A0F),
                                0.78f to Color(0xF2090A0F),
                                1f to Color(0xFF090A0F)
                            )
                        )
                    }

                    // Drawing order sets the layers: image first, then the horizontal scrim, then
                    // the vertical scrim on top.
                    onDrawWithContent {
                        drawContent()
                        horizontalScrim?.let { drawRect(it) }
                        drawRect(verticalScrim)
                    }
                },
            contentScale = ContentScale.Crop
        )

        // In D-pad mode the text column takes 58% of the width and leaves the right side to the
        // artwork. In touch mode it spans the full width, with a larger bottom padding.
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth(if (isDpad) 0.58f else 1f)
                .padding(
                    start = if (isDpad) 28.dp else 16.dp,
                    end = if (isDpad) 28.dp else 16.dp,
                    bottom = if (isDpad) 24.dp else 48.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Rating comes from movieItem first, then seriesItem; year prefers item.year, then
            // movieItem, then seriesItem. Blank strings count as missing, so no empty segment
            // reaches the badge.
            val audienceRating = (item.movieItem?.rating ?: item.seriesItem?.rating)?.takeIf { it.isNotBlank() }
            val itemYear = (item.year ?: item.movieItem?.year ?: item.seriesItem?.year)?.takeIf { it.isNotBlank() }
            // A series with rating 8.1 and no year yields "Destaque em Alta  •  SÉRIE  •  ★ 8.1".
            // The whole line is capped at one line with an ellipsis.
            val badgeText = buildList {
                add("Destaque em Alta")
                add(typeLabel)
                audienceRating?.let { add("★ $it") }
                itemYear?.let { add(it) }
            }.joinToString("  •  ")

            Text(
                text = badgeText,
                color = Color.White.copy(alpha = 0.82f),
                fontSize = if (isDpad) 12.sp else 10.5.sp,
                fontWeight = FontWeight.Medium,
                letterSpacing = 0.3.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(modifier = Modifier.height(6.dp))
            val dpadMode = isDpad
            Text(
                text = item.title,
                color = Color.White,
                fontSize = if (dpadMode) 28.sp else 24.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = if (dpadMode) 32.sp else 28.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // The overview and its spacer are emitted only when the text is non-null and
            // non-blank, so a missing overview takes no vertical space.
            item.overview?.takeIf { it.isNotBlank() }?.let { overview ->
                Spacer(modifier = Modifier.height(if (dpadMode) 6.dp else 3.dp))
                Text(
                    text = overview,
                    color = Color.White.copy(alpha = 0.76f),
                    fontSize = if (dpadMode) 13.sp else 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = if (dpadMode) 17.5.sp else 16.sp,
                    modifier = Modifier.fillMaxWidth(if (dpadMode) 1f else 0.92f)
                )
            }

            Spacer(modifier = Modifier.height(if (isDpad) 14.dp else 12.dp))

            // In D-pad mode both buttons are plain Boxes with no click or focus of their own. They
            // change only in look, brightening when the banner holds focus, while OK is handled by
            // the pager.
            if (isDpad) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    val focused = isFocused
                    // Focused gives a white fill with dark icon and text; unfocused gives a
                    // translucent fill with white content.
                    val primaryContainer = if (focused) Color.White else Color.White.copy(alpha = 0.22f)
                    val primaryContent = if (focused) Color(0xFF0A0C13) else Color.White

                    Box(
                        modifier = Modifier
                            .height(38.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(primaryContainer)
                            .padding(horizontal = 18.dp, vertical = 7.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = primaryContent
                            )
                            Spacer(modifier = Modifier.width(5.dp))
                            Text(
                                text = "Assistir",
                                color = primaryContent,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // The secondary box raises both its fill and border alpha on focus, in step
                    // with the primary box.
                    Box(
                        modifier = Modifier
                            .height(38.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (focused) Color.White.copy(alpha = 0.24f) else Color.White.copy(alpha = 0.14f))
                            .border(
                                width = 1.dp,
                                color = if (focused) Color.White.copy(alpha = 0.45f) else Color.White.copy(alpha = 0.22f),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = 7.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "Mais informações",
                                color = Color.White,
                                fontSize = 12.5.sp,
                                fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            } else {
                // Touch mode shows a pill-shaped Surface whose onClick opens the same item as a
                // tap on the page.
                Surface(
                    onClick = { openHeroDetails() },
                    shape = RoundedCornerShape(50),
                    color = Color.White.copy(alpha = 0.16f),
                    border = BorderStroke(0.8.dp, Color.White.copy(alpha = 0.28f)),
                    modifier = Modifier
                        .height(34.dp)
                ) { }
            }
        }
    }
}
