package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.tvDpadFocusable
import com.dalrotix.app.util.tvFocusable

/**
 * The width and height constants apply only to carousel cards in D-pad mode. A card widens from
 * the vertical width to the horizontal width when active, and its height stays fixed.
 */
private val TV_CAROUSEL_VERTICAL_WIDTH = 140.dp
private val TV_CAROUSEL_HORIZONTAL_WIDTH = 360.dp
private val TV_CAROUSEL_IMAGE_HEIGHT = 202.dp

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
    // This flag is true only in D-pad mode for a carousel card. Touch-mode carousel cards use the
    // remembered carousel width instead.
    val isTvCarouselCard = isDpadActive && isCarousel

    val carouselCardWidth = rememberCarouselCardWidth(isDpadActive)

    // With slot tracking, the active TV card follows the row's selected index rather than real focus.
    val isEffectiveFocused by remember(isTvCarouselCard, carouselIndex, slotConfig) {
        // Non-TV cards never take the expanded layout. A negative carouselIndex means the card has
        // no slot, so real focus decides.
        androidx.compose.runtime.derivedStateOf {
            when {
                !isTvCarouselCard -> false
                carouselIndex < 0 -> isFocused.value
                !slotConfig.enabled -> isFocused.value
                else -> slotConfig.rowTracker.isRowFocused.value && carouselIndex == slotConfig.rowTracker.selectedIndex.intValue
            }
        }
    }

    val shouldRenderArtwork by remember(isTvCarouselCard, carouselIndex, tvCardWindow) {
        androidx.compose.runtime.derivedStateOf {
            // Artwork is skipped only for a TV carousel card that has an index and a window when
            // that index is not near the visible range. Every other case draws it.
            !isTvCarouselCard ||
                carouselIndex < 0 ||
                tvCardWindow == null ||
                tvCardWindow.isIndexNearVisible(carouselIndex)
        }
    }

    // Only the width changes, from 140dp to 360dp. The card grows sideways while the row height
    // stays at 202dp.
    val tvCardWidth = if (isEffectiveFocused) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH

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
    
    // The keys are the rating, year and category values plus the focus state, so the text rebuilds
    // when any of them changes. For example, rating "7.5" and year "2020" give "★ 7.5 • 2020".
    val subtitle = remember(ratingText, yearText, categoryText, isEffectiveFocused) {
        val parts = mutableListOf<String>()
        if (!movie.rating.isNullOrBlank()) parts.add("★ ${movie.rating}")
        if (!movie.year.isNullOrBlank()) parts.add(movie.year)
        if (isEffectiveFocused) {
            // The category is shown only when the card is active, and is dropped when it is blank
            // or equals "Filmes" in any letter case.
            val cat = movie.category.trim()
            if (cat.isNotBlank() && !cat.equals("Filmes", ignoreCase = true)) {
                parts.add(cat)
            }
        }
        val joined = parts.joinToString(" • ")
        // When there is no rating, year or shown category, a fixed fallback label is used so the
        // line is never empty.
        if (joined.isBlank()) "Filme • Abrir" else joined
    }

    // Either focus flag raises the card to z 10, so the widened or scaled card draws over its
    // neighbours in the row.
    val baseZIndexModifier = modifier
        .zIndex(if (isEffectiveFocused || isFocused.value) 10f else 1f)
        .then(sizeModifier)

    val focusModifier = if (isCarousel) {
        val focusShape = RoundedCornerShape(10.dp)
        // TV carousel cards stay at scale 1.0 because they expand by width instead.
        val scale = if (isTvCarouselCard) 1.0f else 1.08f
        // In D-pad mode the modifier border is 0dp, so the highlight comes only from the Surface
        // border below.
        val borderThickness = if (!isDpadActive) 2.5.dp else 0.dp
        baseZIndexModifier.tvFocusable(
            shape = focusShape,
            focusedScale = scale,
            borderWidth = borderThickness,
            index = carouselIndex,
            onFocusChanged = { focused -> isFocused.value = focused }
        )
    } else {
        val focusShape = RoundedCornerShape(12.dp)
        val borderThickness = if (!isDpadActive) 2.5.dp else 0.dp
        baseZIndexModifier.tvDpadFocusable(
            shape = focusShape,
            focusedScale = 1.05f,
            borderWidth = borderThickness,
            onFocusChanged = { focused -> isFocused.value = focused }
        )
    }

    val finalModifier = focusModifier
        .clickable(
            interactionSource = interactionSource,
            indication = if (!isDpadActive) LocalIndication.current else null
        ) { onClick() }

    val cardShape = RoundedCornerShape(if (isTvCarouselCard) 10.dp else 12.dp)
    // In D-pad mode the active card gets a white 2.5dp border. In touch mode the focused card gets
    // an orange border, and only real focus counts there.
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
        // A TV carousel card fills its fixed width and height box. Other cards keep a 2:3 poster
        // shape.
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
            if (shouldRenderArtwork) {
                if (isEffectiveFocused) {
                    TvExpandedHorizontalCardArtwork(
                        title = movie.name,
                        posterUrl = movie.posterUrl,
                        backdropUrl = movie.backdropUrl,
                        category = movie.category,
                        year = movie.year,
                        rating = movie.rating,
                        description = movie.description,
                        focused = false,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    CachedCoilPoster(
                        posterUrl = movie.posterUrl,
                        name = movie.name,
                        focused = false,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // The title overlay appears only for a non-TV-carousel card that has real focus in
            // D-pad mode.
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
