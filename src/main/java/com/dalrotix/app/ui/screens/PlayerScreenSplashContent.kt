/*
 * Draws a full-screen splash shown while playback starts: a dimmed backdrop image that zooms
 * slowly under two dark gradient layers, with a centred logo that pulses in opacity and size. If
 * no logo URL is set, the cleaned title in capitals takes the logo's place, and a subtitle line
 * can sit below it. One infinite transition drives all three animated values, so they run on a
 * shared clock. The title is split once per title value into a main part and a subtitle. The three
 * MutableState holders are read during composition, so changing them recomposes the splash.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import coil.size.Size
import java.util.Locale

/**
 * The backdrop URL, logo URL and TV flag are shared state holders, not plain values, so updates
 * made elsewhere show up here without building a new instance.
 */
internal class PlayerScreenSplashContent(
    private val title: String,
    private val context: Context,
    private val resolvedBackdropUrl: MutableState<String?>,
    private val clearLogoUrl: MutableState<String?>,
    private val isTvDpadMode: MutableState<Boolean>
) {
    /**
     * As a composable invoke operator, an instance is called like a function inside other
     * composables.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        // A single transition keeps the pulse and the zoom on one frame clock for as long as the
        // splash stays composed.
        val transition: InfiniteTransition =
            rememberInfiniteTransition(label = "stremioSplashTransition")
        // Opacity moves from 0.42 to 1.0 in 1250 ms and then back, because of RepeatMode.Reverse,
        // so one dim-bright-dim cycle lasts 2500 ms.
        val logoPulseAlpha by transition.animateFloat(
            initialValue = 0.42f,
            targetValue = 1.0f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1250, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "logoPulseAlpha"
        )
        // Scale uses the same duration and easing as the opacity, so the logo is largest at the
        // moment it is most opaque.
        val logoPulseScale by transition.animateFloat(
            initialValue = 0.96f,
            targetValue = 1.04f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1250, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "logoPulseScale"
        )
        // Zoom goes linearly from 1.0 to 1.07 over 12 s and back; because it never drops below
        // 1.0, the cropped backdrop always covers the whole screen.
        val backdropKenBurns by transition.animateFloat(
            initialValue = 1.0f,
            targetValue = 1.07f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 12000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            ),
            label = "backdropKenBurns"
        )
        // Strip the episode / detail suffix from the title; fall back to the full title if nothing is left
        val title2 = remember(title) {
            // substringBefore returns the whole string when its delimiter is missing, so each cut
            // only applies when that delimiter is present, e.g. "Show - T1E2" becomes "Show". The
            // last cut also shortens any title that contains " - " itself, e.g. "Alpha - Beta"
            // becomes "Alpha".
            title.substringBefore(" - T")
                .substringBefore(" • T")
                .substringBefore(" - ")
                .trim()
                .let { cleaned: String ->
                    return@let if (cleaned.isNotBlank()) cleaned else this.title
                }
        }
        // Whatever follows the cleaned title, without leading separators
        val splashSubtitle = remember<String>(title, title2) {
            // If no cut happened, or the fallback kept the full title, the lengths are equal and
            // there is no subtitle. Otherwise, for example, "Show - T1E2" loses "Show", is trimmed
            // to "- T1E2", loses the "-", and is trimmed again to "T1E2".
            if (title.length > title2.length) {
                title
                    .removePrefix(title2)
                    .trim()
                    .removePrefix("-")
                    .removePrefix("•")
                    .trim()
            } else {
                ""
            }
        }
        // Children are drawn in order, so the layers stack from the bottom up: backdrop, radial
        // vignette (0.35 opacity at the centre, 0.96 at the edges), vertical shade darker at the
        // bottom than at the top, and the text column on top. The near-black base colour shows
        // wherever no backdrop is loaded.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF06080E)),
            contentAlignment = Alignment.Center,
            content = {
                if (!resolvedBackdropUrl.value.isNullOrBlank()) {
                    // A null or blank URL skips this image entirely. Size.ORIGINAL loads the image
                    // at its full resolution rather than the layout size, and crossfade fades it
                    // in once it arrives.
                    SubcomposeAsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(resolvedBackdropUrl.value)
                            .size(Size.ORIGINAL)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer {
                                // The animated scale is read inside the graphicsLayer block, so
                                // each frame of the zoom updates only the layer instead of
                                // recomposing the Box.
                                scaleX = backdropKenBurns
                                scaleY = backdropKenBurns
                                // The fixed 0.52 opacity lets the dark base blend through before
                                // the scrims darken the image further.
                                alpha = 0.52f
                            },
                        contentScale = ContentScale.Crop,
                        filterQuality = FilterQuality.High
                    )
                }
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF06080E).copy(alpha = 0.35f),
                                    Color(0xFF06080E).copy(alpha = 0.78f),
                                    Color(0xFF06080E).copy(alpha = 0.96f)
                                )
                            )
                        )
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colors = listOf(
                                    Color.Black.copy(alpha = 0.65f),
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.85f)
                                )
                            )
                        )
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 36.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                    content = {
                        if (!clearLogoUrl.value.isNullOrBlank()) {
                            // The logo keeps its aspect ratio through ContentScale.Fit within
                            // 220–420 by 80–160 dp, widened to 520 by 200 dp in TV mode. The
                            // cleaned title serves as its accessibility label.
                            SubcomposeAsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(clearLogoUrl.value)
                                    .size(Size.ORIGINAL)
                                    .crossfade(true)
                                    .build(),
                                contentDescription = title2,
                                modifier = Modifier
                                    .widthIn(
                                        min = 220.dp,
                                        max = if (isTvDpadMode.value) 520.dp else 420.dp
                                    )
                                    .heightIn(
                                        min = 80.dp,
                                        max = if (isTvDpadMode.value) 200.dp else 160.dp
                                    )
                                    .graphicsLayer {
                                        // This uses the same pulse values as the text fallback, so
                                        // the logo and the title animate identically.
                                        scaleX = logoPulseScale
                                        scaleY = logoPulseScale
                                        alpha = logoPulseAlpha
                                    },
                                contentScale = ContentScale.Fit,
                                filterQuality = FilterQuality.High
                            )
                        } else {
                            // Shown when the logo URL is null or blank. The title is uppercased
                            // with the device's default locale, drawn at 32 sp (44 sp in TV mode),
                            // and cut with an ellipsis after two lines.
                            Text(
                                text = title2.uppercase(Locale.getDefault()),
                                modifier = Modifier
                                    .padding(horizontal = 16.dp)
                                    .graphicsLayer {
                                        scaleX = logoPulseScale
                                        scaleY = logoPulseScale
                                        alpha = logoPulseAlpha
                                    },
                                color = Color.White,
                                fontSize = if (isTvDpadMode.value) 44.sp else 32.sp,
                                fontWeight = FontWeight.Black,
                                letterSpacing = 2.sp,
                                textAlign = TextAlign.Center,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                        if (splashSubtitle.isNotBlank()) {
                            // The subtitle row, including its 16 dp gap, appears only when the
                            // split produced non-blank text.
                            Spacer(modifier = Modifier.height(16.dp))
                            // The subtitle is kept to a single line at 14 sp and slightly
                            // transparent, so long episode details are cut with an ellipsis rather
                            // than pushing the logo upward.
                            Text(
                                text = splashSubtitle,
                                color = Color(0xFFE2E8F0).copy(alpha = 0.88f),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                )
            }
        )
    }
}
