/*
 * Draws one square channel card for the search grid: a dark box holding either the channel logo or
 * a generic TV icon, with a red text badge over its top-left corner. The caller supplies the logo
 * URL, the title used as the image description, and a MutableState flag that records whether the
 * logo failed to load. A failed load sets that flag, which recomposes the card into the icon
 * branch.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision

/**
 * Implementing the composable function type lets an instance be passed wherever a composable
 * lambda is expected. Nothing here resets logoFailed, so after one error the icon stays until the
 * caller clears the flag.
 */
private class SearchChannelGridCardContent(
    private val logoUrl: String?,
    private val context: Context,
    private val cleanedTitle: String,
    private val logoFailed: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF0F121C)),
                contentAlignment = Alignment.Center
            ) {
                val logo = logoUrl
                // Show the logo until it fails to load, then fall back to the generic icon
                if (!logo.isNullOrBlank() && !logoFailed.value) {
                    // Keying remember on logo and context keeps the same ImageRequest across
                    // recompositions and builds a new one only when the URL or context changes.
                    val request = remember(logo, context) {
                        // Asks Coil for roughly 240 by 150 px, letting INEXACT pick a nearby size
                        // and RGB565 use less memory per pixel; the URL serves as both cache keys,
                        // so cards with the same URL share cached images.
                        ImageRequest.Builder(context)
                            .data(logo)
                            .size(240, 150)
                            .allowRgb565(true)
                            .precision(Precision.INEXACT)
                            .crossfade(false)
                            .memoryCacheKey(logo)
                            .diskCacheKey(logo)
                            .memoryCachePolicy(CachePolicy.ENABLED)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build()
                    }
                    AsyncImage(
                        model = request,
                        contentDescription = cleanedTitle,
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(10.dp),
                        onError = { logoFailed.value = true },
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Shown when the URL is null, empty or whitespace-only, or after a load error.
                    Icon(
                        Icons.Default.LiveTv,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = Color(0xFF64748B)
                    )
                }

                // Declared after the image, so it draws on top. The clip comes before the
                // background so the red fill gets rounded corners, and the last padding sits
                // inside the red area.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFE50914))
                        .padding(horizontal = 5.dp, vertical = 1.5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = "AO VIVO",
                        color = Color.White,
                        fontSize = 8.5.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 0.4.sp
                    )
                }
            }

    }
}
