/*
 * Draws the body of a featured card: an artwork layer with a dark gradient along its bottom, and a
 * title and meta column laid over that layer. The artwork layer picks one of three layouts: a wide
 * backdrop, a blurred poster background with a framed poster on the right, or a placeholder icon
 * when both image URLs are missing. Both image layouts load only while the caller-owned
 * `shouldRenderArtwork` and `allowImageLoad` states are true. A failed backdrop load is written
 * back to `backdropFailed`, and `isFocused` changes only the size of the title.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.ui.theme.orangePrimary

/**
 * Reads the three boolean states during composition, so the card recomposes when the caller
 * changes them; `backdropFailed` is the only state it writes.
 */
@Composable
private fun DynamicFeaturedLandscapeCardContent(
    showHorizontalArtwork: Boolean,
    isTvMode: Boolean,
    isLowEndTv: Boolean,
    activeBackdropUrl: String?,
    context: android.content.Context,
    item: DynamicFeaturedItem,
    backdropFailed: MutableState<Boolean>,
    posterUrl: String?,
    shouldRenderArtwork: State<Boolean>,
    allowImageLoad: MutableState<Boolean>,
    isFocused: MutableState<Boolean>,
    metaLine: String
) {
        Box(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithCache {
                        // The brush is built inside `drawWithCache`, so it is made again only when
                        // the size or the captured values change, not on every frame. The top 48%
                        // stays clear and the bottom darkens to nearly opaque, which keeps the
                        // white title readable over bright artwork.
                        val overlay = Brush.verticalGradient(
                            colorStops = arrayOf(
                                0f to Color.Transparent,
                                0.48f to Color.Transparent,
                                0.78f to Color(0xCC090B12),
                                1f to Color(0xF0090B12)
                            )
                        )
                        onDrawWithContent {
                            // The images are drawn first and the gradient rectangle goes over
                            // them; swapping the two calls would hide the gradient behind the
                            // artwork.
                            drawContent()
                            drawRect(overlay)
                        }
                    }
            ) {
                // When either state is false, this branch and the poster branch both fail. If a
                // URL is present, the placeholder branch fails too, so the box holds only the
                // gradient.
                if (showHorizontalArtwork && shouldRenderArtwork.value && allowImageLoad.value) {
                    // The target is 640x360 on phones and regular TVs and 480x270 on low-end TVs.
                    // Both pairs are 16:9, so only the decode resolution changes.
                    val targetWidthPx = when {
                        !isTvMode -> 640
                        isLowEndTv -> 480
                        else -> 640
                    }
                    val targetHeightPx = when {
                        !isTvMode -> 360
                        isLowEndTv -> 270
                        else -> 360
                    }
                    // Keyed on the URL, size and TV mode, which also controls crossfade. A
                    // recomposition caused by a focus change therefore reuses the same request
                    // instead of building a new one.
                    val request = remember(activeBackdropUrl, context, isTvMode, targetWidthPx, targetHeightPx) {
                        // Using the URL as both cache key lets any request for the same URL hit
                        // the cache. INEXACT precision lets Coil return a cached bitmap of a
                        // different size, and RGB565 uses 2 bytes per pixel instead of 4.
                        ImageRequest.Builder(context)
                            .data(activeBackdropUrl)
                            .crossfade(!isTvMode)
                            .allowRgb565(true)
                            .precision(coil.size.Precision.INEXACT)
                            .memoryCacheKey(activeBackdropUrl)
                            .diskCacheKey(activeBackdropUrl)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .size(targetWidthPx, targetHeightPx)
                            .build()
                    }
                    // Sets the flag on the first error; nothing in this composable ever sets it
                    // back to false.
                    AsyncImage(
                        model = request,
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        onError = { backdropFailed.value = true }
                    )
                } else if (!posterUrl.isNullOrBlank() && shouldRenderArtwork.value && allowImageLoad.value) {
                    // The poster target is 200x300 only on low-end TVs and 320x480 elsewhere,
                    // including phones. Both pairs have the same 2:3 ratio.
                    val targetWidthPx = if (isTvMode && isLowEndTv) 200 else 320
                    val targetHeightPx = if (isTvMode && isLowEndTv) 300 else 480
                    val request = remember(posterUrl, context, targetWidthPx, targetHeightPx) {
                        ImageRequest.Builder(context)
                            .data(posterUrl)
                            .crossfade(false)
                            .allowRgb565(true)
                            .precision(coil.size.Precision.INEXACT)
                            .memoryCacheKey(posterUrl)
                            .diskCacheKey(posterUrl)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .size(targetWidthPx, targetHeightPx)
                            .build()
                    }
                    // On TV the background is a plain fill, so the poster is drawn only once,
                    // inside the frame.
                    if (isTvMode) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF121624))
                        )
                    } else {
                        // Reuses the same request as the framed poster, so both images share one
                        // cache key.
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer {
                                    // The layer is scaled up by 25% around its centre so the soft
                                    // fringe made by the blur lies further out. The alpha dims the
                                    // copy so that it reads as background.
                                    scaleX = 1.25f
                                    scaleY = 1.25f
                                    alpha = 0.42f
                                }
                                .blur(18.dp),
                            contentScale = ContentScale.Crop
                        )
                    }
                    // The padding insets the frame by 12dp at the sides and 8dp at top and bottom,
                    // and the frame is aligned to the vertical centre of the right edge.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.CenterEnd
                    ) {
                        // The width follows from the height: for example, a 160dp card minus 16dp
                        // of vertical padding gives a 144dp frame about 98dp wide.
                        Surface(
                            modifier = Modifier
                                .fillMaxHeight()
                                .aspectRatio(0.68f),
                            shape = RoundedCornerShape(8.dp),
                            color = Color(0xFF141722),
                            border = BorderStroke(0.8.dp, Color.White.copy(alpha = 0.16f))
                        ) {
                            AsyncImage(
                                model = request,
                                contentDescription = item.title,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                } else if (activeBackdropUrl == null && posterUrl.isNullOrBlank()) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF141722)),
                        contentAlignment = Alignment.Center
                    ) {
                        // `ContentType.SERIES` picks the library icon; every other type gets the
                        // movie icon.
                        Icon(
                            imageVector = if (item.type == com.dalrotix.app.data.model.ContentType.SERIES) Icons.Default.VideoLibrary else Icons.Default.Movie,
                            contentDescription = item.title,
                            tint = Color.Gray,
                            modifier = Modifier.size(32.dp)
                        )
                    }
                }
            }

            // In the poster layout the text is limited to 74% of the width, which keeps it clear
            // of the framed poster on the right; the backdrop layout gives it the full width.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(if (showHorizontalArtwork) 1f else 0.74f)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Focus raises the size from 13sp to 14sp. The line height stays at 16sp and the
                // text is held to a single ellipsized line, so the column height does not change
                // with focus.
                Text(
                    text = item.title,
                    color = Color.White,
                    fontSize = if (isFocused.value) 14.sp else 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 16.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(3.dp))
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // The star appears only when there is a non-blank rating, but `metaLine` is
                    // always shown and the caller builds its text.
                    if (!item.rating.isNullOrBlank()) {
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = null,
                            tint = orangePrimary,
                            modifier = Modifier.size(11.dp)
                        )
                    }
                    Text(
                        text = metaLine,
                        color = Color(0xFFCBD5E1),
                        fontSize = 10.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
}
