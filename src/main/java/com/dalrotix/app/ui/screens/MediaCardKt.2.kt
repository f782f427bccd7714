package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.Coil
import coil.compose.AsyncImage
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.delay

// Expanded horizontal TV card: either a backdrop image with the title over it,
// or the poster beside its details.
@Composable
private fun TvExpandedHorizontalCardArtwork(
    title: String,
    posterUrl: String,
    backdropSource: String?,
    genreText: String?,
    yearText: String?,
    ratingText: String?,
    overview: String?,
    fillPoster: Boolean,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val isTvLowEnd by TvUiUtils.isLowEndTvHardware()
    val lowEndTv = isTvLowEnd
    val backdropUrl = remember(backdropSource, lowEndTv) {
        TvUiUtils.rewriteTmdbImageForTv(backdropSource, true)
    }
    // The backdrop layout is used only when there is a backdrop that differs from the poster.
    // Otherwise the poster-and-details row is shown.
    val showBackdrop = !backdropUrl.isNullOrBlank() && backdropUrl != posterUrl
    // A blank genre, or one equal to "Filmes" or "Séries" (ignoring case), becomes null and is
    // left out of the meta line.
    val genreClean = genreText?.trim()?.takeIf { it.isNotBlank() && !it.equals("Filmes", true) && !it.equals("Séries", true) }
    // The lookup uses backdropUrl as the cache key, which must match memoryCacheKey in the request
    // below. Any failure counts as not cached.
    val isBackdropInMemory = remember(backdropUrl, context) {
        !backdropUrl.isNullOrBlank() &&
                runCatching { Coil.imageLoader(context).memoryCache?.get(MemoryCache.Key(backdropUrl)) != null }.getOrDefault(false)
    }
    // The flag starts true if the backdrop is already in memory or keys are not repeating rapidly.
    // Otherwise it starts false, and the effect below turns it on. A new URL or cache result
    // resets it.
    var allowBackdropLoad by remember(backdropUrl, isBackdropInMemory) {
        mutableStateOf(isBackdropInMemory || !TvUiUtils.isRapidKeyRepeatActive())
    }
    // While keys repeat rapidly, hold the backdrop load back for a short moment.
    LaunchedEffect(backdropUrl, allowBackdropLoad) {
        // Setting the flag restarts this effect because it is a key, and the rerun does nothing.
        // If the card leaves composition within the 120 ms, the delay is cancelled and the load
        // never starts.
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
            if (allowBackdropLoad) {
                val artworkLowEnd = isTvLowEnd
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
                AsyncImage(
                    model = backdropRequest,
                    contentDescription = title,
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithCache { onDrawWithContent { drawContent() } },
                    contentScale = ContentScale.Crop
                )
            }
            // The title overlay is drawn even while the backdrop load is held back, over the plain
            // box background.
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
                        fillPoster,
                        Modifier.fillMaxSize()
                    )
                }
                Spacer(Modifier.width(10.dp))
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
                    // Parts appear in the order rating, year, genre, with empty ones skipped. For
                    // example, "★ 8.1 • 2021 • Drama".
                    val metaParts = buildList {
                        if (!ratingText.isNullOrBlank()) add("★ $ratingText")
                        if (!yearText.isNullOrBlank()) add(yearText)
                        if (genreClean != null) add(genreClean)
                    }
                    val meta = metaParts.joinToString(" • ")
                    // With no parts, the joined string is empty and the meta line is not shown.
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
