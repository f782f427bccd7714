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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.localStremioTvSlotConfig
import com.dalrotix.app.util.localTvHorizontalCardWindow
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvDpadFocusable
import com.dalrotix.app.util.tvFocusable

private val TV_CAROUSEL_VERTICAL_WIDTH = 140.dp
private val TV_CAROUSEL_HORIZONTAL_WIDTH = 360.dp
private val TV_CAROUSEL_IMAGE_HEIGHT = 202.dp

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
    val interactionSource = remember { MutableInteractionSource() }
    var isFocused by remember { mutableStateOf(false) }
    val slotConfig = localStremioTvSlotConfig.current
    val horizontalCardWindow = localTvHorizontalCardWindow.current
    val isDpadMode by TvUiUtils.isDpadModeActive()
    
    // TV carousel sizing, lazy artwork and the expanded layout all apply only when D-pad mode and
    // carousel placement are both true.
    val isTvCarousel = isDpadMode && isCarousel
    val vw = rememberCarouselCardWidth(isDpadMode)

    // Only the cards inside the current horizontal window load their artwork
    val showPosterImage by remember(isTvCarousel, rowIndex, horizontalCardWindow) {
        derivedStateOf {
            if (!isTvCarousel) {
                true
            } else {
                // With no card window provided, every card loads artwork. Otherwise only the card
                // whose rowIndex equals activeIndex does, so the default rowIndex of -1 matches
                // only an activeIndex of -1.
                val isPlayerActive = horizontalCardWindow == null || horizontalCardWindow.activeIndex == rowIndex
                isPlayerActive
            }
        }
    }

    val useHorizontalLayout by remember(isTvCarousel, rowIndex, slotConfig) {
        derivedStateOf {
            // isFocused is snapshot state read inside derivedStateOf, so focus changes recompute
            // this without being a remember key. The first card in the row (rowIndex 0) stays
            // expanded even when unfocused.
            isTvCarousel && (isFocused || rowIndex == 0)
        }
    }

    // Expanding changes only the width, from 140dp to 360dp. The height stays at 202dp, so
    // neighbours keep the same row height.
    val currentWidth = if (useHorizontalLayout) TV_CAROUSEL_HORIZONTAL_WIDTH else TV_CAROUSEL_VERTICAL_WIDTH

    val cardModifier = if (isTvCarousel) Modifier.width(currentWidth).height(TV_CAROUSEL_IMAGE_HEIGHT)
    else if (isCarousel) Modifier.width(vw)
    else Modifier.fillMaxWidth()

    // With rating "8.1", year "2019" and a horizontal layout with category "Drama", this gives "★
    // 8.1 • 2019 • Drama". A category equal to "Séries" in any case is dropped. If every part is
    // null or blank, "Série • Abrir" is shown.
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

    // A higher zIndex lets an expanded or focused card draw over the neighbours it overlaps as it
    // widens or scales.
    val baseModifier = modifier.zIndex(
        if (useHorizontalLayout || isFocused) 10f else 1f
    ).then(cardModifier)

    // Inside a TV carousel the scale stays at 1f because widening already marks the card. Outside
    // it, focus scales the card to 1.08.
    val focusModifier = if (isCarousel) {
        baseModifier.tvFocusable(
            RoundedCornerShape(10.dp),
            if (!isTvCarousel) 1.08f else 1f,
            if (isDpadMode) 0.dp else 2.5.dp,
            index = rowIndex
        ) { isFocused = it }
    } else {
        baseModifier.tvDpadFocusable(
            RoundedCornerShape(12.dp),
            1.05f,
            if (isDpadMode) 0.dp else 2.5.dp
        ) { isFocused = it }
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
            // focused, which covers the first card of the row.
            val isSelected = useHorizontalLayout || isFocused
            BorderStroke(if (isSelected) 2.5.dp else 0.8.dp, if (isSelected) androidx.compose.ui.graphics.Color.White else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.1f))
        } else {
            BorderStroke(
                if (isFocused) 2.5.dp else 0.8.dp,
                if (isFocused) orangePrimary else androidx.compose.ui.graphics.Color.White.copy(alpha = 0.07f)
            )
        }
    ) {
        // A TV carousel card fills its fixed width and height. Elsewhere the box uses a 2:3 poster
        // ratio, 0.6666667 being 2/3.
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
            // When artwork is withheld, only the dark background fills the card.
            if (showPosterImage) {
                if (useHorizontalLayout) {
                    TvExpandedHorizontalCardArtwork(
                        title = series.name,
                        posterUrl = series.posterUrl,
                        backdropUrl = series.backdropUrl,
                        category = series.category,
                        year = series.year,
                        rating = series.rating,
                        description = series.description,
                        highQuality = true,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    CachedCoilPoster(
                        url = series.posterUrl,
                        contentDescription = series.name,
                        highQuality = true,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // The title and info overlay appears only for a focused D-pad card outside a TV
            // carousel.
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
