/*
 * Draws one brand card's inner content as a callable composable: a padded, centred box holding
 * either the brand logo, loaded through Coil, or the brand label as text. The logo path is taken
 * when the option has a non-blank logo URL and the shared hasImageError flag is still false. A
 * failed load sets that flag, which recomposes the card into the text path. A second shared state,
 * shouldRenderLogo, gates the image request itself, so the caller decides when loading begins.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import com.dalrotix.app.data.repository.CatalogEntityOption

/** Card content: the brand logo when it can be shown, otherwise the brand label as text. */
internal class BrandLogoContent(
    private val option: CatalogEntityOption,
    private val hasImageError: MutableState<Boolean>,
    private val shouldRenderLogo: State<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            // A blank URL or an earlier load error both lead to the text label. Nothing here
            // resets hasImageError, so after one failure the card keeps showing text for as long
            // as that state object lives.
            val showImage = option.logoUrl.isNotBlank() && !hasImageError.value
            // When showImage is true but shouldRenderLogo is false, the box stays empty and no
            // label is drawn in its place.
            if (showImage) {
                // Logo is only loaded while the card is near the visible window
                if (shouldRenderLogo.value) {
                    val ctx = LocalContext.current
                    // The request is keyed on URL and context, so recomposition reuses the same
                    // request. Using the URL as both cache keys lets cards with the same logo URL
                    // share memory and disk cache entries.
                    val logoRequest =
                        remember(option.logoUrl, ctx) {
                            // The 200 by 100 target size, inexact precision and allowed RGB_565
                            // decoding keep bitmaps small. Crossfade is off, so the logo appears
                            // without animation.
                            ImageRequest
                                .Builder(ctx)
                                .data(option.logoUrl)
                                .size(200, 100)
                                .allowRgb565(true)
                                .precision(Precision.INEXACT)
                                .crossfade(false)
                                .memoryCacheKey(option.logoUrl)
                                .diskCacheKey(option.logoUrl)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build()
                        }
                    // onError writes the shared flag, so this card switches to its label on the
                    // next recomposition.
                    AsyncImage(
                        model = logoRequest,
                        contentDescription = option.label,
                        modifier = Modifier.fillMaxSize(),
                        onError = { hasImageError.value = true },
                        contentScale = ContentScale.Fit,
                    )
                }
            } else {
                // The label is capped at two lines with an ellipsis, and its colour switches to
                // white when the option has a dark surface.
                Text(
                    text = option.label,
                    color = if (option.darkSurface) Color.White else Color(0xFF111827),
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.ExtraBold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
    }
}
