/*
 * Renders movie and series cards for grids and carousels, plus a metadata strip for the active
 * item of a focused TV carousel row. In D-pad mode a carousel card widens from the vertical to the
 * horizontal width when it is the row's active item. The active item comes from
 * LocalStremioTvSlotConfig's row tracker or from the card's own focus state. An active card then
 * draws TvExpandedHorizontalCardArtwork instead of CachedCoilPoster. Cards that
 * LocalTvHorizontalCardWindow reports as far from view skip artwork. Both image composables check
 * Coil's memory cache under the key they later request with, and hold new decodes back briefly
 * while TvUiUtils reports rapid key repeat.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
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
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.Coil
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvHorizontalCardWindow
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvDpadFocusable
import com.dalrotix.app.util.tvFocusable
import kotlinx.coroutines.delay

// Carousel card size constants.
val TV_CAROUSEL_VERTICAL_WIDTH: Dp = 140.dp
/**
 * Width of an expanded TV carousel card, used while the card is the row's effective focus; every
 * other TV carousel card uses TV_CAROUSEL_VERTICAL_WIDTH.
 */
val TV_CAROUSEL_HORIZONTAL_WIDTH: Dp = 360.dp
/**
 * Height shared by all TV carousel cards at both widths, so expanding a card changes only its
 * width; 360 by 202 gives a ratio of about 1.78, close to the 640 by 360 backdrop request below.
 */
val TV_CAROUSEL_IMAGE_HEIGHT: Dp = 202.dp

// Works out the carousel card width from the screen width.
@Composable
fun rememberCarouselCardWidth(vertical: Boolean): Dp =
    LocalConfiguration.current.screenWidthDp.let { screenWidthDp ->
        remember(vertical, screenWidthDp) {
            // Branches are tested in order and recomputed when the screen width changes. Example:
            // screenWidthDp 480 gives (480 - 40) / 3.35 ≈ 131.3dp; screenWidthDp 200 gives 160,
            // raised to 240, so 240 / 3.35 ≈ 71.6dp.
            when {
                !vertical && screenWidthDp < 600 ->
                    ((screenWidthDp - 40).coerceAtLeast(240) / 3.35f).dp
                // Reached only when vertical is true, so vertical always yields the fixed vertical
                // width; non-vertical screens of 600dp or more fall to the fixed 136dp below.
                vertical -> TV_CAROUSEL_VERTICAL_WIDTH
                else -> 136.dp
            }
        }
    }

// Small state helpers for the cached poster's image flags
// and the callbacks that record whether the image loaded or failed.

private fun MutableState<Boolean>.readFlagFirst(): Boolean = value

private fun MutableState<Boolean>.readFlagSecond(): Boolean = value

private fun MutableState<Boolean>.readFlagThird(): Boolean = value

/**
 * Plain setter on the state; the cached-poster callbacks below use it for the failed flag, and
 * setFlagFourth for the loaded flag.
 */
internal fun MutableState<Boolean>.setFlagThird(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlagFourth(): Boolean = value

internal fun MutableState<Boolean>.setFlagFourth(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlagFifth(): Boolean = value

internal fun MutableState<Boolean>.setFlagFifth(value: Boolean) { this.value = value }

/**
 * Records a failed poster load by setting the failed flag and clearing the loaded flag.
 */
internal inline fun onCachedPosterError(
    imageFailed: MutableState<Boolean>,
    imageLoaded: MutableState<Boolean>,
    it: AsyncImagePainter.State.Error
) {
    imageFailed.setFlagThird(true)
    imageLoaded.setFlagFourth(false)
}

/**
 * Mirror of the error handler: clears the failed flag and sets the loaded flag, so after either
 * call the two flags hold opposite values.
 */
internal inline fun onCachedPosterSuccess(
    imageFailed: MutableState<Boolean>,
    imageLoaded: MutableState<Boolean>,
    it: AsyncImagePainter.State.Success
) {
    imageFailed.setFlagThird(false)
    imageLoaded.setFlagFourth(true)
}

/**
 * Two-part info strip: one bold line of type, category, year and rating, then up to two lines of
 * description. The column is capped at 520dp and the description at 500dp.
 */
@Composable
fun TvActiveCarouselItemMetadataStrip(
    title: String,
    category: String?,
    year: String?,
    rating: String?,
    description: String?,
    isSeries: Boolean,
    modifier: Modifier = Modifier
) {
    // Drops blank categories and the generic labels Filmes and Séries, ignoring case, so only a
    // specific category is shown; a null result leaves the category out.
    val safeCategory = remember(category) {
        category?.trim()?.takeIf {
            it.isNotBlank() &&
                !it.equals("Filmes", ignoreCase = true) &&
                !it.equals("Séries", ignoreCase = true)
        }
    }

    // The type word always comes first, followed only by the non-blank parts. Example: isSeries
    // false, category Drama, year 2021, rating 7.8 gives Filme  •  Drama  •  2021  •  ★ 7.8.
    val metaParts = remember(isSeries, safeCategory, year, rating) {
        buildList {
            add(if (isSeries) "Série" else "Filme")
            if (safeCategory != null) add(safeCategory)
            if (!year.isNullOrBlank()) add(year)
            if (!rating.isNullOrBlank()) add("★ $rating")
        }
    }

    // A missing or blank description is replaced by a line built from the title and a prompt to
    // press OK, so the second text line always has content.
    val safeDescription = remember(description, title) {
        description?.trim()?.takeIf { it.isNotBlank() } ?: "$title • Pressione OK para abrir a página de Detalhes."
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 6.dp, end = 24.dp, bottom = 2.dp)
            .widthIn(max = 520.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Kept to a single line; a long meta string is cut with an ellipsis instead of
            // wrapping.
            Text(
                text = metaParts.joinToString("  •  "),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Spacer(modifier = Modifier.height(3.dp))

        Text(
            text = safeDescription,
            color = Color(0xFFCBD5E1),
            fontSize = 12.sp,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 500.dp)
        )
    }
}

/**
 * Shows the strip for the movie the focused row has selected. It renders nothing outside D-pad
 * mode, for an empty list, or while the row is not focused.
 */
@Composable
fun TvActiveMovieCarouselMetadataStrip(
    movies: List<MovieItem>,
    fallbackCategory: String? = null
) {
    val isDpadModeActive by TvUiUtils.isDpadModeActive
    if (!isDpadModeActive || movies.isEmpty()) return

    val rowControl = LocalStremioTvSlotConfig.current
    // Read through .value during composition, so this composable recomposes when the row gains or
    // loses focus.
    if (!rowControl.rowTracker.isRowFocused.value) return

    // The tracker index is clamped into the list before indexing. Example: index 7 with 5 movies
    // selects the item at 4; a negative index selects 0.
    val activeIndex = rowControl.rowTracker.selectedIndex.intValue.coerceIn(0, movies.lastIndex)
    val activeMovie = movies[activeIndex]

    TvActiveCarouselItemMetadataStrip(
        title = activeMovie.name,
        category = activeMovie.category.takeIf { it.isNotBlank() } ?: fallbackCategory ?: "",
        year = activeMovie.year,
        rating = activeMovie.rating,
        description = activeMovie.description,
        isSeries = false
    )
}

/**
 * Series version of the movie strip, with the same early returns, clamping and category fallback;
 * it passes isSeries true, so the strip leads with Série.
 */
@Composable
fun TvActiveSeriesCarouselMetadataStrip(
    seriesList: List<SeriesItem>,
    fallbackCategory: String? = null
) {
    val isDpadModeActive by TvUiUtils.isDpadModeActive
    if (!isDpadModeActive || seriesList.isEmpty()) return

    val rowControl = LocalStremioTvSlotConfig.current
    if (!rowControl.rowTracker.isRowFocused.value) return

    val activeIndex = rowControl.rowTracker.selectedIndex.intValue.coerceIn(0, seriesList.lastIndex)
    val activeSeries = seriesList[activeIndex]

    TvActiveCarouselItemMetadataStrip(
        title = activeSeries.name,
        category = activeSeries.category.takeIf { it.isNotBlank() } ?: fallbackCategory ?: "",
        year = activeSeries.year,
        rating = activeSeries.rating,
        description = activeSeries.description,
        isSeries = true
    )
}

// Draws the content, then a gradient scrim that darkens its lower part.
internal fun CacheDrawScope.bottomScrimDrawResult(): DrawResult {
    // Gradient stops: the top 45% stays transparent, and the color darkens from 0.45 to 0.78 and
    // is darkest at the bottom edge, where the expanded card's title sits.
    val gradient = Brush.verticalGradient(
        0f to Color.Transparent,
        0.45f to Color.Transparent,
        0.78f to Color(0xB3080A10),
        1f to Color(0xEB080A10)
    )
    // The brush is built in the cache block, which drawWithCache re-runs only when the size or a
    // read state changes; onDrawWithContent runs on each draw, painting the content and then the
    // scrim.
    return onDrawWithContent { drawMediaCardBrush(gradient, this) }
}

// Draws the card content, then the brush over all of it.
internal fun drawMediaCardBrush(brush: Brush?, scope: ContentDrawScope) {
    // Content is drawn first so the brush lands on top of it; a null brush leaves the content as
    // drawn.
    scope.drawContent()
    if (brush != null) scope.drawRect(brush = brush)
}

/**
 * Movie card for grids and carousels. Carousel cards get focus from tvFocusable and other cards
 * from tvDpadFocusable, and both store it in isFocused. In a TV carousel the effective focus can
 * come from the row tracker instead. Tap and long press go through combinedClickable.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MovieMediaCard(
    movie: MovieItem,
    selected: Boolean = false,
    onClick: () -> Unit,
    onLongClick: () -> Unit = {},
    isCarousel: Boolean = false,
    carouselIndex: Int = -1,
    modifier: Modifier = Modifier
) {
    val isFocused = remember { mutableStateOf(false) }
    val interactionSource = remember { MutableInteractionSource() }
    val slotConfig = LocalStremioTvSlotConfig.current
    val tvCardWindow = LocalTvHorizontalCardWindow.current
    val isDpadActive by TvUiUtils.isDpadModeActive
    // A TV carousel card needs both D-pad mode and a carousel. Only these cards can expand, use
    // the fixed TV height and skip artwork outside the row window.
    val isTvCarouselCard = isDpadActive && isCarousel

    // The vertical flag is the D-pad state, and this width is applied only to carousel cards
    // outside D-pad mode. So the used value always comes from the non-vertical branch: the screen
    // formula below 600dp, else 136dp.
    val carouselCardWidth = rememberCarouselCardWidth(isDpadActive)

    // With slot tracking, the active TV card follows the row's selected index rather than real focus.
    val isEffectiveFocused by remember(isTvCarouselCard, carouselIndex, slotConfig) {
        // The remember keys cover the plain inputs. isFocused and the tracker values are snapshot
        // reads inside derivedStateOf, so focus or selection changes recompute the result without
        // rebuilding it.
        androidx.compose.runtime.derivedStateOf {
            when {
                !isTvCarouselCard -> false
                carouselIndex < 0 -> isFocused.value
                // With slot tracking enabled and an index set, the card is active only while its
                // row is focused and the tracker's selected index equals carouselIndex.
                !slotConfig.enabled -> isFocused.value
                else -> slotConfig.rowTracker.isRowFocused.value && carouselIndex == slotConfig.rowTracker.selectedIndex.intValue
            }
        }
    }

    // Artwork is skipped only for a TV carousel card that has an index and a row window reporting
    // that index as not near visible; any other card draws artwork.
    val shouldRenderArtwork by remember(isTvCarouselCard, carouselIndex, tvCardWindow) {
        androidx.compose.runtime.derivedStateOf {
            !isTvCarouselCard ||
                carouselIndex < 0 ||
                tvCardWindow == null ||
                tvCardWindow.isIndexNearVisible(carouselIndex)
        }
    }

    // Switches between 360dp and 140dp; the TV card height stays fixed at 202dp either way.
    val tvCardWidth = if (isEffectiveFocused) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH

    // Order matters: a TV carousel card gets fixed width and height, another carousel card gets
    // the screen-derived width, and a grid card fills the width and takes its height from the
    // aspect ratio inside the Surface.
    val sizeModifier = when {
        isTvCarouselCard -> Modifier
            .width(tvCardWidth)
            .height(TV_CAROUSEL_IMAGE_HEIGHT)
        isCarousel -> Modifier.width(carouselCardWidth)
        else -> Modifier.fillMaxWidth()
    }

    val ratingText = movie.rating
    val yearText = movie.year
    val categoryText = movie.category
    
    // Example: rating 8.1 and year 2020 give ★ 8.1 • 2020. With effective focus, a category other
    // than a blank one or Filmes is appended. When no part is present the text is Filme • Abrir.
    val subtitle = remember(ratingText, yearText, categoryText, isEffectiveFocused) {
        val parts = mutableListOf<String>()
        if (!movie.rating.isNullOrBlank()) parts.add("★ ${movie.rating}")
        if (!movie.year.isNullOrBlank()) parts.add(movie.year)
        if (isEffectiveFocused) {
            val cat = movie.category.trim()
            if (cat.isNotBlank() && !cat.equals("Filmes", ignoreCase = true)) {
                parts.add(cat)
            }
        }
        val joined = parts.joinToString(" • ")
        if (joined.isBlank()) "Filme • Abrir" else joined
    }

    // A card focused by either source is raised to zIndex 10, so its scaled or widened bounds draw
    // over neighbours at zIndex 1.
    val baseZIndexModifier = modifier
        .zIndex(if (isEffectiveFocused || isFocused.value) 10f else 1f)
        .then(sizeModifier)

    val focusModifier = if (isCarousel) {
        val focusShape = RoundedCornerShape(10.dp)
        // TV carousel cards keep scale 1.0 because they widen instead, while other carousel cards
        // grow to 1.08. The focus-modifier border is 0dp in D-pad mode, where the Surface border
        // marks focus.
        val scale = if (isTvCarouselCard) 1.0f else 1.08f
        val borderThickness = if (!isDpadActive) 2.5.dp else 0.dp
        // Both branches write focus changes into isFocused, which feeds the fallback cases of
        // isEffectiveFocused, the zIndex and the border.
        baseZIndexModifier.tvFocusable(
            shape = focusShape,
            scaleOnFocus = scale,
            borderWidth = borderThickness,
            carouselItemIndex = carouselIndex,
            onFocusChange = { focused -> isFocused.value = focused }
        )
    } else {
        val focusShape = RoundedCornerShape(12.dp)
        val borderThickness = if (!isDpadActive) 2.5.dp else 0.dp
        baseZIndexModifier.tvDpadFocusable(
            shape = focusShape,
            scaleOnFocus = 1.05f,
            borderWidth = borderThickness,
            onFocusChange = { focused -> isFocused.value = focused }
        )
    }

    // Applied after the focus modifier, sharing one interaction source. The indication is dropped
    // in D-pad mode, where the border shows focus instead.
    val finalModifier = focusModifier
        .combinedClickable(
            interactionSource = interactionSource,
            indication = if (!isDpadActive) LocalIndication.current else null,
            onLongClick = onLongClick
        ) { onClick() }

    val cardShape = RoundedCornerShape(if (isTvCarouselCard) 10.dp else 12.dp)
    // In D-pad mode either focus source gives a 2.5dp white border, otherwise a faint 0.8dp one.
    // Outside D-pad mode only real focus counts, and it uses the OrangePrimary color.
    val borderStroke = if (isDpadActive) {
        val activeWidth = if (isEffectiveFocused || isFocused.value) 2.5.dp else 0.8.dp
        val activeColor = if (isEffectiveFocused || isFocused.value) Color.White else Color.White.copy(alpha = 0.10f)
        BorderStroke(activeWidth, activeColor)
    } else {
        val activeWidth = if (isFocused.value) 2.5.dp else 0.8.dp
        val activeColor = if (isFocused.value) OrangePrimary else Color.White.copy(alpha = 0.07f)
        BorderStroke(activeWidth, activeColor)
    }

    val baseCardBg = Color(0xFF131622)
    val surfaceBaseBg = Color(0xFF141722)

    Surface(
        modifier = finalModifier,
        shape = cardShape,
        color = baseCardBg,
        border = borderStroke,
        tonalElevation = 0.dp
    ) {
        // A TV carousel card fills its fixed-size Surface. Other cards take a 2:3 shape from their
        // width, which gives grid cards their height.
        val aspectModifier = if (isTvCarouselCard) {
            Modifier.fillMaxSize()
        } else {
            Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
        }

        Box(
            modifier = aspectModifier.background(surfaceBaseBg)
        ) {
            // When artwork is skipped the Box still draws its background, so the card keeps its
            // size and border.
            if (shouldRenderArtwork) {
                // Expanded artwork appears only while the card is effectively focused, which
                // requires a TV carousel card; every other card shows the poster.
                if (isEffectiveFocused) {
                    TvExpandedHorizontalCardArtwork(
                        title = movie.name,
                        posterUrl = movie.posterUrl,
                        backdropSource = movie.backdropUrl,
                        genreText = movie.category,
                        yearText = movie.year,
                        ratingText = movie.rating,
                        overview = movie.description,
                        libraryIcon = false,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    CachedCoilPoster(
                        posterUrl = movie.posterUrl,
                        title = movie.name,
                        libraryIcon = false,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Overlay for focused cards in D-pad mode that are not TV carousel cards. These cards
            // never show expanded artwork, so their title and subtitle appear here over a gradient
            // that darkens toward the bottom.
            if (!isTvCarouselCard && isDpadActive && isFocused.value) {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(brush = androidx.compose.ui.graphics.Brush.verticalGradient(colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = movie.name,
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 15.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // Shows the remembered subtitle from above, clipped to one line.
                        Text(
                            text = subtitle,
                            color = OrangePrimary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

// A slot-managed card is focused when its row is focused and the row's selected
// index is this slot; other cards fall back to their own focus state.
internal fun seriesSlotFocused(
    isTvCarousel: Boolean,
    slotIndex: Int,
    slotConfig: StremioTvSlotConfig,
    isFocused: MutableState<Boolean>,
): Boolean = when {
    // Outside a TV carousel a card never reports focus, even when the stored focus state is true.
    !isTvCarousel -> false
    // A negative slotIndex or disabled slot config falls through to the card's own focus state.
    // Example: slotIndex 3 with its row focused and selectedIndex 3 gives true; selectedIndex 4
    // gives false even while the card holds focus.
    slotIndex >= 0 && slotConfig.enabled ->
        slotConfig.rowTracker.isRowFocused.value &&
            slotIndex == slotConfig.rowTracker.selectedIndex.intValue
    else -> isFocused.value
}

// Cards without a row window are always treated as near the visible range.
internal fun seriesCardNearVisible(
    isTvCarousel: Boolean,
    slotIndex: Int,
    rowWindow: TvHorizontalCardWindow?,
): Boolean {
    // Outside a TV carousel a card counts as near visible here, while the focus check reports false for it.
    if (!isTvCarousel || slotIndex < 0 || rowWindow == null) return true
    // The row window's near-visible range decides whether the series card draws artwork.
    return rowWindow.isIndexNearVisible(slotIndex)
}

/**
 * Returns a callback that stores each focus change into this state; SeriesMediaCard passes it as
 * onFocusChange to tvFocusable.
 */
internal fun MutableState<Boolean>.toSeriesFocusChangedHandler(): (Boolean) -> Unit =
    { value = it }

/**
 * Same write as the handler above; SeriesMediaCard passes it to tvDpadFocusable for non-carousel
 * cards.
 */
internal fun MutableState<Boolean>.toSeriesFocusChangedSubHandler(): (Boolean) -> Unit =
    { value = it }

// Poster image with a title-card fallback, tuned for D-pad navigation and low-end TV hardware.
@Composable
fun CachedCoilPoster(posterUrl: String?, title: String, libraryIcon: Boolean = false, modifier: Modifier = Modifier) {
    // Flow: derive the request URL, check whether the image is already in memory, possibly hold
    // the decode back briefly, then show the image over a placeholder. When no URL exists or a
    // load fails, it shows a title card instead.
    val context = LocalContext.current
    val dpadMode by TvUiUtils.isDpadModeActive()
    val lowEnd by TvUiUtils.isLowEndTvHardware()
    // This URL is used for the cache lookup, both cache keys and the request below; it is
    // recomputed when the poster URL or the D-pad or low-end flags change.
    val tvOptimizedUrl = remember(posterUrl, dpadMode, lowEnd) {
        TvUiUtils.rewriteTmdbImageForTv(posterUrl, false)
    }
    val fallbackIcon = if (libraryIcon) Icons.Filled.VideoLibrary else Icons.Filled.Movie
    // Both flags are keyed on the URL, so a new URL resets them and an earlier failure does not
    // block the new image.
    var imageFailed by remember(tvOptimizedUrl) { mutableStateOf(false) }
    var imageLoaded by remember(tvOptimizedUrl) { mutableStateOf(false) }
    // In D-pad mode, check Coil's memory cache synchronously so cached posters can be shown right away.
    val isCachedInMemory = remember(tvOptimizedUrl, context, dpadMode) {
        // Outside D-pad mode, and for a missing URL, the result is true without a lookup. In these
        // cases the placeholder icon is not drawn and the decode is never held back.
        if (!dpadMode) {
            true
        } else if (tvOptimizedUrl.isNullOrBlank()) {
            true
        } else {
            try {
                // The lookup key is the same URL string the request sets as memoryCacheKey, so a
                // hit here matches the entry the request will read. Any throwable counts as not
                // cached.
                Coil.imageLoader(context).memoryCache?.get(MemoryCache.Key(tvOptimizedUrl)) != null
            } catch (e: Throwable) {
                false
            }
        }
    }
    // Decoding is allowed at once outside D-pad mode, for images already in memory,
    // or when no rapid key repeat is active. Otherwise it starts after a short delay.
    var canDecodePrimary by remember(tvOptimizedUrl, isCachedInMemory) {
        // Keyed on the URL and the cache result, so each new poster decides again. Example: in
        // D-pad mode, an uncached image during rapid key repeat starts at false and its decode
        // waits.
        mutableStateOf(!dpadMode || isCachedInMemory || !TvUiUtils.isRapidKeyRepeatActive())
    }
    // When the flag starts false, this waits 115ms and then allows the decode. Setting it true
    // changes a key and restarts the effect, which then does nothing. If the URL changes first,
    // the pending wait is cancelled with the old effect.
    LaunchedEffect(tvOptimizedUrl, canDecodePrimary) {
        if (!canDecodePrimary) {
            delay(115)
            canDecodePrimary = true
        }
    }
    if (!tvOptimizedUrl.isNullOrBlank() && !imageFailed) {
        if (!canDecodePrimary) {
            // Decode deferred: show a plain placeholder without queueing a request
            Box(
                modifier = modifier.background(Color(0xFF141722))
            )
        } else {
            // Rebuilt only when the URL, context or mode flags change, so recompositions reuse the
            // same request.
            val primaryRequest = remember(tvOptimizedUrl, context, dpadMode, lowEnd) {
                val isLowEndTv = dpadMode && lowEnd
                // Smaller decode sizes in D-pad mode, smaller still on low-end TV hardware
                val gridTargetWidth = if (isLowEndTv) 200 else if (dpadMode) 260 else 360
                val gridTargetHeight = if (isLowEndTv) 300 else if (dpadMode) 390 else 540
                // Precision.INEXACT lets Coil return an image whose size does not exactly match
                // the target. Both caches are enabled and keyed by the URL, so the memory lookup
                // above can find the result later.
                ImageRequest.Builder(context)
                    .data(tvOptimizedUrl)
                    .crossfade(false)
                    .allowRgb565(true)           // RGB_565 halves bitmap memory
                    .precision(Precision.INEXACT)
                    .memoryCacheKey(tvOptimizedUrl)
                    .diskCacheKey(tvOptimizedUrl)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .size(gridTargetWidth, gridTargetHeight)
                    .build()
            }
            Box(
                modifier = modifier.background(Color(0xFF141722)),
                contentAlignment = Alignment.Center
            ) {
                // The fallback icon sits under the image only until it loads, and is not drawn for
                // images already in memory.
                if (!imageLoaded && !isCachedInMemory) {
                    Icon(
                        imageVector = fallbackIcon,
                        contentDescription = null,
                        tint = Color(0xFF2B3042),
                        modifier = Modifier.size(22.dp)
                    )
                }
                // Success marks the image as loaded, which hides the icon. An error sets
                // imageFailed, which switches this composable to the title card on the next
                // recomposition.
                AsyncImage(
                    model = primaryRequest, contentDescription = title,
                    onSuccess = { imageFailed = false; imageLoaded = true },
                    onError = { imageFailed = true; imageLoaded = false },
                    contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize()
                )
            }
        }
    } else {
        // Fallback: title card when no poster URL or image loading failed
        Box(
            modifier = modifier
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(Color(0xFF1A1D2B), Color(0xFF0E1018))
                    )
                )
                .padding(10.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    imageVector = fallbackIcon,
                    contentDescription = title,
                    tint = Color(0xFF4B5563),
                    modifier = Modifier.size(22.dp)
                )
                // A blank title shows only the icon, without the spacer.
                if (title.isNotBlank()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = title,
                        color = Color(0xFF9CA3AF),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                        lineHeight = 14.sp,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

// Expanded horizontal TV card: either a backdrop image with the title over it,
// or the poster beside its details.
@Composable
private fun TvExpandedHorizontalCardArtwork(
    title: String,
    posterUrl: String?,
    backdropSource: String?,
    genreText: String?,
    yearText: String?,
    ratingText: String?,
    overview: String?,
    libraryIcon: Boolean,
    modifier: Modifier = Modifier
) {
    // Picks one of two layouts. With a distinct backdrop it shows the backdrop and the title over
    // a bottom scrim; otherwise it shows the poster beside the title and metadata.
    val context = LocalContext.current
    val isTvLowEnd by TvUiUtils.isLowEndTvHardware()
    val lowEndTv = isTvLowEnd
    // Rewritten with the second argument true, where CachedCoilPoster passes false; recomputed
    // when the source or the low-end flag changes.
    val backdropUrl = remember(backdropSource, lowEndTv) {
        TvUiUtils.rewriteTmdbImageForTv(backdropSource, true)
    }
    // The backdrop layout needs a non-blank rewritten URL that differs from posterUrl; otherwise
    // the poster layout is used.
    val showBackdrop = !backdropUrl.isNullOrBlank() && backdropUrl != posterUrl
    // Same label filter as the metadata strip: blank values, Filmes and Séries are dropped,
    // ignoring case.
    val genreClean = genreText?.trim()?.takeIf { it.isNotBlank() && !it.equals("Filmes", true) && !it.equals("Séries", true) }
    // A missing URL counts as not cached, and runCatching makes a failed lookup count as not
    // cached too.
    val isBackdropInMemory = remember(backdropUrl, context) {
        !backdropUrl.isNullOrBlank() &&
                runCatching { Coil.imageLoader(context).memoryCache?.get(MemoryCache.Key(backdropUrl)) != null }.getOrDefault(false)
    }
    // Starts true for a cached backdrop or when keys are not repeating rapidly; otherwise the
    // effect below sets it after 120ms.
    var allowBackdropLoad by remember(backdropUrl, isBackdropInMemory) {
        mutableStateOf(isBackdropInMemory || !TvUiUtils.isRapidKeyRepeatActive())
    }
    // While keys repeat rapidly, hold the backdrop load back for a short moment.
    LaunchedEffect(backdropUrl, allowBackdropLoad) {
        if (!allowBackdropLoad) {
            delay(120)
            allowBackdropLoad = true
        }
    }
    Box(
        modifier = modifier
            .background(Color(0xFF141722)),
        contentAlignment = Alignment.TopStart
    ) {
        if (showBackdrop) {
            // While the load is held back, only the background and the title Column are drawn.
            if (allowBackdropLoad) {
                val artworkLowEnd = isTvLowEnd
                // Low-end hardware requests 480 by 270 instead of 640 by 360; both are 16:9.
                val backdropRequest = remember(backdropUrl, context, artworkLowEnd) {
                    ImageRequest.Builder(context)
                        .data(backdropUrl)
                        .crossfade(false)
                        .allowRgb565(true)
                        .precision(Precision.INEXACT)
                        .memoryCacheKey(backdropUrl)
                        .diskCacheKey(backdropUrl)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .size(
                            width = if (artworkLowEnd) 480 else 640,
                            height = if (artworkLowEnd) 270 else 360
                        )
                        .build()
                }
                // The scrim is drawn over the image through drawWithCache, so the title text at
                // the bottom stays readable over bright backdrops.
                AsyncImage(
                    model = backdropRequest,
                    contentDescription = title,
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithCache { bottomScrimDrawResult() },
                    contentScale = ContentScale.Crop
                )
            }
            // Placed outside the allowBackdropLoad check, so the title shows even before the
            // backdrop loads.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 17.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }
        } else {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The poster takes the full row height at a 0.68 width ratio, so its width follows
                // the card height. CachedCoilPoster applies its own cache check and decode delay
                // here.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(0.68f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF141722))
                ) {
                    CachedCoilPoster(
                        posterUrl,
                        title,
                        libraryIcon,
                        Modifier.fillMaxSize()
                    )
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column all the width left after the poster and spacer.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 16.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false
                    )
                    Spacer(Modifier.height(4.dp))
                    // Example: rating 7.5, year 2019 and genre Drama give ★ 7.5 • 2019 • Drama.
                    // With none of them the meta line is left out.
                    val metaParts = buildList {
                        if (!ratingText.isNullOrBlank()) add("★ $ratingText")
                        if (!yearText.isNullOrBlank()) add(yearText)
                        if (genreClean != null) add(genreClean)
                    }
                    val meta = metaParts.joinToString(" • ")
                    if (meta.isNotBlank()) {
                        Text(
                            text = meta,
                            color = Color(0xFFE2E8F0),
                            fontSize = 10.5.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SeriesMediaCard(
    series: SeriesItem,
    highlighted: Boolean = false,
    onClick: () -> Unit,
    onMoreClick: (() -> Unit)? = null,
    isCarousel: Boolean = false,
    rowIndex: Int = -1,
    modifier: Modifier = Modifier,
) {
    // Series card with the same layout rules as MovieMediaCard, built from the shared helpers.
    // seriesCardNearVisible decides artwork and seriesSlotFocused decides expansion. Taps go
    // through clickable, with no long-press action.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocusedState = remember { mutableStateOf(false) }
    // The delegate and isFocusedState share one state object. The helpers receive the object
    // itself, so their reads are tracked.
    var isFocused by isFocusedState
    val slotConfig = LocalStremioTvSlotConfig.current
    val horizontalCardWindow = LocalTvHorizontalCardWindow.current
    val isDpadMode by TvUiUtils.isDpadModeActive()
    
    val isTvCarousel = isDpadMode && isCarousel
    // Called with the D-pad flag, and applied only to carousel cards outside D-pad mode.
    val vw = rememberCarouselCardWidth(isDpadMode)

    // Only the cards inside the current horizontal window load their artwork
    val showPosterImage by remember(isTvCarousel, rowIndex, horizontalCardWindow) {
        derivedStateOf { seriesCardNearVisible(isTvCarousel, rowIndex, horizontalCardWindow) }
    }

    val useHorizontalLayout by remember(isTvCarousel, rowIndex, slotConfig) {
        derivedStateOf {
            // The focus state and the row tracker are snapshot state read inside derivedStateOf,
            // so focus changes recompute this without being remember keys.
            seriesSlotFocused(isTvCarousel, rowIndex, slotConfig, isFocusedState)
        }
    }

    // Expanded cards take 360dp and others 140dp; the height below stays 202dp.
    val currentWidth = if (useHorizontalLayout) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH

    // Same order as the movie card: a TV carousel card gets fixed size, other carousel cards the
    // computed width, and grid cards full width.
    val cardModifier = if (isTvCarousel) Modifier.width(currentWidth).height(TV_CAROUSEL_IMAGE_HEIGHT)
    else if (isCarousel) Modifier.width(vw)
    else Modifier.fillMaxWidth()

    // Example: rating 9.0 and year 2018 give ★ 9.0 • 2018. While expanded, a category other than a
    // blank one or Séries is appended. With no parts the text is Série • Abrir.
    val carouselInfo = remember(series.rating, series.year, series.category, useHorizontalLayout) {
        buildList {
            val rating = series.rating
            if (rating?.isNotBlank() == true) {
                add("★ " + series.rating)
            }
            val year = series.year
            if (year?.isNotBlank() == true) {
                add(series.year)
            }
            if (useHorizontalLayout) {
                val c = series.category.trim()
                if (c.isNotBlank() && !c.equals("Séries", ignoreCase = true)) add(c)
            }
        }.joinToString(" • ").takeIf { it.isNotBlank() } ?: "Série • Abrir"
    }

    // Either focus source raises the card to zIndex 10 above neighbours at 1, so a widened or
    // scaled card draws on top.
    val baseModifier = modifier.zIndex(
        if (useHorizontalLayout || isFocused) 10f else 1f
    ).then(cardModifier)

    // Passes the same 10dp shape, 1.08 or 1 and 2.5dp or 0dp values as the movie card, chosen by
    // the same D-pad conditions.
    val focusModifier = if (isCarousel) {
        baseModifier.tvFocusable(
            RoundedCornerShape(10.dp),
            if (!isTvCarousel) 1.08f else 1f,
            if (isDpadMode) 0.dp else 2.5.dp,
            carouselItemIndex = rowIndex,
            onFocusChange = isFocusedState.toSeriesFocusChangedHandler()
        )
    } else {
        baseModifier.tvDpadFocusable(
            RoundedCornerShape(12.dp),
            1.05f,
            if (isDpadMode) 0.dp else 2.5.dp,
            onFocusChange = isFocusedState.toSeriesFocusChangedSubHandler()
        )
    }

    val shape = if (isTvCarousel) RoundedCornerShape(10.dp) else RoundedCornerShape(12.dp)

    Surface(
        modifier = focusModifier.clickable(
            interactionSource = interactionSource,
            indication = if (isDpadMode) null else LocalIndication.current,
            onClick = onClick
        ),
        shape = shape,
        color = Color(0xFF131622),
        tonalElevation = 0.dp,
        border = if (isDpadMode) {
            // In D-pad mode an expanded card gets the strong white border even when it is not
            // focused, which covers the row's selected card while focus is elsewhere in the row.
            val isSelected = useHorizontalLayout || isFocused
            // isSelected covers both focus sources; outside D-pad mode only real focus gives the
            // wider border, in orangePrimary.
            BorderStroke(if (isSelected) 2.5.dp else 0.8.dp, if (isSelected) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.1f))
        } else {
            BorderStroke(
                if (isFocused) 2.5.dp else 0.8.dp,
                if (isFocused) orangePrimary else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.07f)
            )
        }
    ) {
        // 0.6666667f is the same 2:3 ratio the movie card writes as 2f / 3f.
        val boxModifier = if (isTvCarousel) {
            Modifier
                .fillMaxSize()
                .background(androidx.compose.ui.graphics.Color(0xFF141722))
        } else {
            Modifier
                .fillMaxWidth()
                .aspectRatio(0.6666667f)
                .background(androidx.compose.ui.graphics.Color(0xFF141722))
        }

        Box(modifier = boxModifier) {
            // A card outside the row window draws only the box background.
            if (showPosterImage) {
                if (useHorizontalLayout) {
                    TvExpandedHorizontalCardArtwork(
                        title = series.name,
                        posterUrl = series.posterUrl,
                        backdropSource = series.backdropUrl,
                        genreText = series.category,
                        yearText = series.year,
                        ratingText = series.rating,
                        overview = series.description,
                        libraryIcon = true,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    CachedCoilPoster(
                        posterUrl = series.posterUrl,
                        title = series.name,
                        libraryIcon = true,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // Overlay for focused cards in D-pad mode that are not TV carousel cards, showing the
            // series name and carouselInfo over a darkening gradient, as the movie card does.
            if (!isTvCarousel && isDpadMode && isFocused) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            androidx.compose.ui.graphics.Brush.verticalGradient(
                                colors = listOf(
                                    androidx.compose.ui.graphics.Color.Transparent,
                                    androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.85f)
                                )
                            )
                        )
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text(
                            text = series.name,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 15.sp,
                            color = androidx.compose.ui.graphics.Color.White,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = carouselInfo,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            color = orangePrimary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}
