/*
 * Draws a fixed-height hero banner for a TV screen from one nullable spotlight item, with artwork
 * on the right and text plus a play button on the left. The artwork is picked in order: a backdrop
 * that differs from the poster, then a blurred poster with a sharp poster card, then a large type
 * icon on a plain panel. Two gradient layers fade the artwork into the background so the text
 * column stays readable. Changing the item crossfades only the artwork layer; the text column
 * reads the current item directly and switches at once.
 */
package com.dalrotix.app.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.ui.theme.darkBackground
import com.dalrotix.app.ui.theme.orangePrimary

/**
 * Composition local for a callback that takes a spotlight item, with null as the default. Code
 * reading it gets null unless some ancestor provides a value.
 */
val LocalTvSpotlightFocusCallback: ProvidableCompositionLocal<((TvHeroSpotlightItem) -> Unit)?> =
    compositionLocalOf { null }

/**
 * The banner is 216dp tall and fills the width. A null item shows an empty gradient panel.
 * onItemClick is optional; when it is null the play button is drawn but does not respond to
 * clicks.
 */
@Composable
fun TvHeroBanner(
    item: TvHeroSpotlightItem?,
    onItemClick: ((TvHeroSpotlightItem) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // The root box sets canFocus = false on itself, so this container is not a stop for D-pad
    // focus.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(216.dp)
            .focusProperties { canFocus = false }
            .background(darkBackground)
    ) {
        // A null item means nothing is selected yet. A three-stop horizontal gradient keeps the
        // banner's height and look steady until an item arrives.
        if (item == null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            listOf(darkBackground, Color(0xFF121624), darkBackground)
                        )
                    )
            )
        } else {
            // Crossfade keys on the item itself. When a different item is passed, the old and new
            // artwork are both composed for the 220 ms fade, each with its own currentItem.
            Crossfade(
                targetState = item,
                modifier = Modifier.fillMaxSize(),
                animationSpec = tween(durationMillis = 220),
                label = "tvHeroBannerBackdropCrossfade"
            ) { currentItem ->
                // A backdrop is only used when it differs from the poster
                val hasDistinctBackdrop = !currentItem.backdropUrl.isNullOrBlank() &&
                    currentItem.backdropUrl != currentItem.posterUrl

                // Children draw in order, so the artwork comes first and the two gradient boxes
                // after it paint over it.
                Box(modifier = Modifier.fillMaxSize()) {
                    if (hasDistinctBackdrop) {
                        // The !! is safe here because hasDistinctBackdrop already checked that
                        // backdropUrl is neither null nor blank.
                        val backdropUrl = currentItem.backdropUrl!!
                        // The request is remembered per URL and context, so recompositions reuse
                        // the same request instead of rebuilding it. The memory and disk cache
                        // keys are the URL itself, so an item seen again is served from cache.
                        // Decoding is capped at 1280x720.
                        val request = remember(backdropUrl, context) {
                            ImageRequest.Builder(context)
                                .data(backdropUrl)
                                .crossfade(false)
                                .memoryCacheKey(backdropUrl)
                                .diskCacheKey(backdropUrl)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .size(1280, 720)
                                .build()
                        }
                        // The backdrop takes the right 74% of the width, so it starts at 26%. The
                        // horizontal scrim is fully opaque up to 28%, which hides the image's left
                        // edge.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(0.74f)
                                .align(Alignment.CenterEnd)
                        ) {
                            AsyncImage(
                                model = request,
                                contentDescription = currentItem.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    } else if (!currentItem.posterUrl.isNullOrBlank()) {
                        // Reached only when there is no distinct backdrop and posterUrl is not
                        // blank.
                        val posterUrl = currentItem.posterUrl
                        // This one request is used by both the blurred layer and the sharp card
                        // below. Because both share the URL cache key, the poster is fetched once
                        // and the second image is served from the memory cache.
                        val request = remember(posterUrl, context) {
                            ImageRequest.Builder(context)
                                .data(posterUrl)
                                .crossfade(false)
                                .memoryCacheKey(posterUrl)
                                .diskCacheKey(posterUrl)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .size(480, 720)
                                .build()
                        }
                        // The poster area takes the right 72% of the width. The zero-radius clip
                        // is a plain rectangular clip, which cuts off the enlarged layer below at
                        // this box's edges.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(0.72f)
                                .align(Alignment.CenterEnd)
                                .clip(RoundedCornerShape(0.dp))
                        ) {
                            // Blurred, enlarged poster as a backdrop substitute
                            AsyncImage(
                                model = request,
                                contentDescription = null,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .graphicsLayer {
                                        // graphicsLayer scaling does not change layout size, so
                                        // the 1.35x image spills past its bounds and is trimmed by
                                        // the parent clip. This pushes the blur's soft outer
                                        // fringe outside the visible area.
                                        scaleX = 1.35f
                                        scaleY = 1.35f
                                        // At 0.32 alpha the blurred poster stays dim and acts as
                                        // texture behind the sharp card.
                                        alpha = 0.32f
                                    }
                                    .blur(24.dp),
                                contentScale = ContentScale.Crop
                            )
                            // Padding insets the card 36dp from the right edge and 12dp from top
                            // and bottom.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .padding(horizontal = 36.dp, vertical = 12.dp)
                                    .align(Alignment.CenterEnd)
                            ) {
                                // Width comes from height through aspectRatio(0.68f). For the
                                // 216dp banner minus 24dp of vertical padding, the card is 192dp
                                // tall and about 130.6dp wide, close to the 480x720 decode size
                                // ratio of about 0.67.
                                Surface(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .aspectRatio(0.68f),
                                    shape = RoundedCornerShape(10.dp),
                                    color = Color(0xFF141722),
                                    shadowElevation = 10.dp,
                                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.16f))
                                ) {
                                    // The sharp poster carries the title as its content
                                    // description; the blurred copy above has none, so it is not
                                    // announced twice.
                                    AsyncImage(
                                        model = request,
                                        contentDescription = currentItem.title,
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Crop
                                    )
                                }
                            }
                        }
                    } else {
                        // With no usable backdrop or poster, a darker panel on the right 65% shows
                        // a faint 64dp icon chosen by content type.
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(0.65f)
                                .align(Alignment.CenterEnd)
                                .background(Color(0xFF121622)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The when is used as an expression, so it must cover every
                            // ContentType value; adding a new type will not compile until it is
                            // handled here.
                            Icon(
                                imageVector = when (currentItem.type) {
                                    ContentType.MOVIE -> Icons.Default.Movie
                                    ContentType.SERIES -> Icons.Default.VideoLibrary
                                    ContentType.LIVE -> Icons.Default.Tv
                                },
                                contentDescription = null,
                                modifier = Modifier.size(64.dp),
                                tint = Color.White.copy(alpha = 0.14f)
                            )
                        }
                    }

                    // Horizontal scrim: solid background over the left 28%, then fading through
                    // 0.92, 0.52 and 0.18 alpha, with a slight darkening back to 0.45 at the right
                    // edge. The solid band sits under the 58%-wide text column.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.horizontalGradient(
                                    0f to darkBackground,
                                    0.28f to darkBackground,
                                    0.46f to darkBackground.copy(alpha = 0.92f),
                                    0.66f to darkBackground.copy(alpha = 0.52f),
                                    0.85f to darkBackground.copy(alpha = 0.18f),
                                    1f to darkBackground.copy(alpha = 0.45f)
                                )
                            )
                    )
                    // Vertical scrim: 0.45 alpha at the top, clear at 25%, then darkening to solid
                    // at the bottom edge, so the artwork blends into the background below.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    0f to darkBackground.copy(alpha = 0.45f),
                                    0.25f to Color.Transparent,
                                    0.72f to darkBackground.copy(alpha = 0.65f),
                                    1f to darkBackground
                                )
                            )
                    )
                }
            }

            // The text column is drawn outside the Crossfade, so it updates at once on item change
            // while the artwork fades. It covers the left 58% and is centered vertically.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(0.58f)
                    .align(Alignment.CenterStart)
                    .padding(start = 20.dp, top = 14.dp, end = 16.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The badge row shows a type label and, when present, a single-line metadata
                // string.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Label text follows the content type; like the icon above, this when must
                    // stay exhaustive.
                    val typeLabel = when (item.type) {
                        ContentType.MOVIE -> "FILME"
                        ContentType.SERIES -> "SÉRIE"
                        ContentType.LIVE -> "AO VIVO"
                    }
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = orangePrimary
                    ) {
                        Text(
                            text = typeLabel,
                            modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                            color = Color.Black,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.ExtraBold,
                            letterSpacing = 0.6.sp
                        )
                    }

                    // The list is remembered on rating, year and genre, the only fields the
                    // builder reads. Null or blank parts are skipped, and a rating gets a star
                    // prefix. For example, rating "8.1", year "2020" and a null genre give "★ 8.1
                    // •  2020".
                    val metadata = remember(item.rating, item.year, item.genre) {
                        buildList {
                            if (!item.rating.isNullOrBlank()) add("★ ${item.rating}")
                            if (!item.year.isNullOrBlank()) add(item.year)
                            if (!item.genre.isNullOrBlank()) add(item.genre)
                        }
                    }
                    // When all three parts are missing, the list is empty and no metadata text is
                    // composed at all.
                    if (metadata.isNotEmpty()) {
                        Text(
                            text = metadata.joinToString("  •  "),
                            color = Color(0xFFE2E8F0),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))

                // The title is capped at two lines with an ellipsis, so long titles cannot push
                // the description and buttons out of the fixed height.
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 28.sp
                )

                Spacer(modifier = Modifier.height(6.dp))

                // A null or blank description falls back to a fixed instruction sentence chosen by
                // content type, so this slot is never empty.
                val description = item.description?.takeIf { it.isNotBlank() } ?: when (item.type) {
                    ContentType.MOVIE -> "Pressione OK no controle remoto para abrir os detalhes e opções de reprodução deste filme."
                    ContentType.SERIES -> "Pressione OK no controle remoto para explorar as temporadas e episódios desta série."
                    ContentType.LIVE -> "Pressione OK no controle remoto para iniciar a transmissão ao vivo."
                }

                // The description is capped at three lines of 17sp line height with an ellipsis to
                // fit the 216dp banner.
                Text(
                    text = description,
                    color = Color(0xFFCBD5E1),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = 17.sp
                )

                Spacer(modifier = Modifier.height(10.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // clickable is added only when onItemClick is non-null, and it passes the
                    // outer item rather than the Crossfade's currentItem. Without a callback the
                    // Surface has no click handling.
                    Surface(
                        shape = RoundedCornerShape(8.dp),
                        color = Color.White,
                        modifier = Modifier
                            .height(32.dp)
                            .then(
                                if (onItemClick != null) Modifier.clickable(onClick = { onItemClick(item) })
                                else Modifier
                            )
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 18.dp, vertical = 7.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = null,
                                tint = Color.Black,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(7.dp))
                            Text(
                                text = "Assistir",
                                color = Color.Black,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    // A static hint chip with no click handling sits beside the play button.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color.White.copy(alpha = 0.08f))
                            .border(
                                width = 0.8.dp,
                                color = Color.White.copy(alpha = 0.16f),
                                shape = RoundedCornerShape(6.dp)
                            )
                            .padding(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        Text(
                            text = "Pressione OK no card selecionado",
                            color = Color.White.copy(alpha = 0.78f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}
