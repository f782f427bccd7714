package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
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

// Poster image with a title-card fallback, tuned for D-pad navigation and low-end TV hardware.
@Composable
fun CachedCoilPoster(posterUrl: String?, title: String, libraryIcon: Boolean = false, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val dpadMode by TvUiUtils.isDpadModeActive()
    val lowEnd by TvUiUtils.isLowEndTvHardware()
    val tvOptimizedUrl = remember(posterUrl, dpadMode, lowEnd) {
        TvUiUtils.rewriteTmdbImageForTv(posterUrl, false)
    }
    val fallbackIcon = if (libraryIcon) Icons.Filled.VideoLibrary else Icons.Filled.Movie
    // Keyed on the URL so a new poster clears the failed and loaded flags; otherwise one failure
    // would keep the title card for every later URL.
    var imageFailed by remember(tvOptimizedUrl) { mutableStateOf(false) }
    var imageLoaded by remember(tvOptimizedUrl) { mutableStateOf(false) }
    // In D-pad mode, check Coil's memory cache synchronously so cached posters can be shown right away.
    val isCachedInMemory = remember(tvOptimizedUrl, context, dpadMode) {
        if (!dpadMode) {
            true
        } else if (tvOptimizedUrl.isNullOrBlank()) {
            true
        } else {
            // Any exception from the cache lookup counts as a miss, so the poster is deferred
            // rather than failing composition.
            try {
                Coil.imageLoader(context).memoryCache?.get(MemoryCache.Key(tvOptimizedUrl)) != null
            } catch (e: Throwable) {
                false
            }
        }
    }
    // Decoding is allowed at once outside D-pad mode, for images already in memory,
    // or when no rapid key repeat is active. Otherwise it starts after a short delay.
    var canDecodePrimary by remember(tvOptimizedUrl, isCachedInMemory) {
        // The rapid key repeat state is read once per key set and is not observed afterwards; only
        // the delayed effect flips this to true.
        mutableStateOf(!dpadMode || isCachedInMemory || !TvUiUtils.isRapidKeyRepeatActive())
    }
    // If the card leaves composition within the 115 ms, this effect is cancelled and no request is
    // ever queued.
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
            // The memory cache key is the plain URL, so the synchronous lookup above matches
            // entries this request stores.
            val primaryRequest = remember(tvOptimizedUrl, context, dpadMode, lowEnd) {
                val isLowEndTv = dpadMode && lowEnd
                // Smaller decode sizes in D-pad mode, smaller still on low-end TV hardware
                val gridTargetWidth = if (isLowEndTv) 200 else if (dpadMode) 260 else 360
                // Every size pair is 2:3. At 360x540, ARGB_8888 needs 777,600 bytes; with RGB_565
                // allowed, about 388,800.
                val gridTargetHeight = if (isLowEndTv) 300 else if (dpadMode) 390 else 540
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
                // The icon is skipped for cached posters, since the bitmap should appear at once
                // and the icon would only flash.
                if (!imageLoaded && !isCachedInMemory) {
                    Icon(
                        imageVector = fallbackIcon,
                        contentDescription = null,
                        tint = Color(0xFF2B3042),
                        modifier = Modifier.size(22.dp)
                    )
                }
                // onError sets imageFailed, so the next composition switches to the title card
                // branch.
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
                // Here the icon carries the title for accessibility; in the loading branch
                // AsyncImage does, so that icon has none.
                Icon(
                    imageVector = fallbackIcon,
                    contentDescription = title,
                    tint = Color(0xFF4B5563),
                    modifier = Modifier.size(22.dp)
                )
                // A blank title shows only the icon, with no spacer below it.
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
