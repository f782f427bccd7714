/*
 * Renders a horizontally scrolling row of cards, one per catalog entity option, each a clickable
 * rounded surface showing a logo or an initials fallback above a one-line label. Padding, spacing
 * and gaps switch between TV, compact phone and default layouts. On TV, logo loading is limited to
 * items near the visible window from LocalTvHorizontalCardWindow, or to the first 14 items when no
 * window is provided. A failed logo load flips per-item state so that card falls back to initials
 * on the next recomposition.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.util.LocalTvHorizontalCardWindow
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.tvFocusable

/** Horizontal row of entity cards (logo surface plus label) for the entity filter strip. */
@Composable
internal fun EntityFilterBrandStripSectionContent(
    isCompactPhone: Boolean,
    trailingRowEndPadding: Dp,
    optionRowState: LazyListState,
    isTvModeState: State<Boolean>,
    options: List<CatalogEntityOption>,
    cardWidth: Dp,
    cardHeight: Dp,
    onOpenEntity: (CatalogEntityOption) -> Unit
) {
    // Delegated read of the state, so the row recomposes when the TV flag changes.
    val isTvMode by isTvModeState

    // May be null; the logo gating below then uses a fixed index cutoff instead of the window.
    val horizontalWindow = LocalTvHorizontalCardWindow.current
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        state = optionRowState,
        contentPadding = PaddingValues(
            start = 16.dp,
            top = when {
                // The when takes the first true branch, so TV wins over compact phone: a TV with
                // isCompactPhone set still gets 8dp top padding.
                isTvMode -> 8.dp
                isCompactPhone -> 2.dp
                else -> 4.dp
            },
            end = if (isTvMode) 28.dp else trailingRowEndPadding,
            bottom = when {
                // Same precedence as the top padding: TV 10dp, then compact phone 4dp, otherwise
                // 8dp.
                isTvMode -> 10.dp
                isCompactPhone -> 4.dp
                else -> 8.dp
            },
        ),
        horizontalArrangement = Arrangement.spacedBy(if (isCompactPhone) 8.dp else 10.dp),
    ) {
        // Keys tie remembered per-item state such as logoFailed to the same item across list
        // changes; keys must be unique within the row or LazyRow throws.
        itemsIndexed(options, key = EntityFilterBrandStripKeyLambda()) { index, option ->
            val logoUrl = option.logoUrl
            // Keyed on the URL, so a new logo URL clears an earlier failure and the image is tried
            // again.
            var logoFailed by remember(logoUrl) { mutableStateOf(false) }
            // Remembered per TV flag, item index and window object; off TV every card may load its
            // logo.
            val shouldRenderLogo by remember(isTvMode, index, horizontalWindow) {
                derivedStateOf {
                    if (!isTvMode) {
                        true
                    } else {
                        val window = horizontalWindow
                        if (window == null) {
                            // Without a window, only indices 0 to 13 load logos on TV; later cards
                            // show initials.
                            index < 14
                        } else {
                            // Inclusive range from the prefetch start to two past the visible end.
                            // Example: prefetchStartIndex 3, firstVisibleItemIndex 5,
                            // visibleItemsCount 4 gives indices 3 through 11.
                            index >= window.prefetchStartIndex &&
                                index <= window.firstVisibleItemIndex + window.visibleItemsCount + 2
                        }
                    }
                }
            }
            Column(
                modifier = Modifier.width(cardWidth),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Used for the Surface clip; tvFocusable receives its own equal 12dp shape.
                val shape = RoundedCornerShape(12.dp)
                // darkSurface selects a near-black card background, otherwise white.
                val surfaceColor = if (option.darkSurface) Color(0xFF0B111A) else Color.White
                val border = BorderStroke(1.dp, Color.White.copy(alpha = 0.18f))
                // The click lambda is remembered per handler and option so Surface gets the same
                // instance across recompositions. Focus scale is 1.0 (no growth) on low-end TV
                // hardware and 1.05 otherwise.
                Surface(
                    onClick = remember(onOpenEntity, option) { { onOpenEntity(option) } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(cardHeight)
                        .tvFocusable(
                            shape = RoundedCornerShape(12.dp),
                            scaleOnFocus = if (TvUiUtils.isLowEndTvHardware.value) 1.0f else 1.05f,
                            carouselItemIndex = index,
                        ),
                    shape = shape,
                    color = surfaceColor,
                    border = border,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        when {
                            // Initials show when the card is outside the load window, after a load
                            // error, or when the URL is null or blank. Example: label "Acme" gives
                            // "AC"; a one-letter label gives one letter.
                            !shouldRenderLogo || logoFailed || option.logoUrl.isNullOrBlank() -> {
                                Text(
                                    text = option.label.take(2).uppercase(),
                                    color = Color.White,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontSize = 24.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                            else -> {
                                // Crossfade is off; onError sets logoFailed, which moves this card
                                // to the initials branch. Crop fills the card and trims the
                                // overflow.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(option.logoUrl)
                                        .crossfade(false)
                                        .build(),
                                    contentDescription = option.label,
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Crop,
                                    onError = { logoFailed = true },
                                )
                            }
                        }
                    }
                }
                // Gap between card and label: 3dp on compact phones, 5dp otherwise.
                Spacer(Modifier.height(if (isCompactPhone) 3.dp else 5.dp))
                // Label stays on one line, ellipsized to the card width.
                Text(
                    text = option.label,
                    color = Color(0xFFCBD5E1),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Key of a brand card: the option id. */
internal fun entityFilterBrandStripKey(index: Int, option: CatalogEntityOption): Any = option.id
