/*
 * Draws the header tile at the top of a brand catalogue grid: stacked gradients and a dimmed
 * backdrop image, a top bar with a back button and an optional search button, and the brand's logo
 * or name with a caption. The constructor takes all inputs, and invoke composes them inside a
 * lazy-grid item. Failed backdrops advance the caller-held backdropAttemptIndex, which this code
 * only moves forward and never resets. A failed logo sets a remembered flag through
 * onImageErrorState, which swaps the image for the brand label. D-pad focus links join the back
 * and search buttons to each other and down to the active filter.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.util.tvDpadFocusable

/**
 * isTvMode is a MutableState read during composition, so flipping it recomposes the logo, glow and
 * font sizes between their TV and phone values.
 */
internal class BrandCatalogHeroItem(
    private val entity: CatalogEntityOption,
    private val heroHeight: Dp,
    private val bgColor: Color,
    private val activeHeroBackdrop: String,
    private val heroBackdrops: List<String>,
    private val backdropAttemptIndex: MutableIntState,
    private val onOpenSearch: (() -> Unit)?,
    private val searchButtonRequester: FocusRequester,
    private val backButtonRequester: FocusRequester,
    private val activeFilterRequester: FocusRequester,
    private val onBack: () -> Unit,
    private val group: CatalogGroup,
    private val isTvMode: MutableState<Boolean>
) {

    /**
     * invoke is not declared as an operator, so callers must call it by name with the grid item
     * scope, and the body shown never reads that scope.
     */
    @Composable
    fun invoke(
        itemScope: LazyGridItemScope
    ) {
        val context = LocalContext.current

        val logoUrl = entity.logoUrl
        // Keyed on logoUrl, so a new brand's URL resets the flag and gets a fresh load attempt.
        // Without the key, one failure would keep every later logo in this slot as text.
        val logoError = remember(logoUrl) { mutableStateOf(false) }
        // Multiplies red, green and blue by 0.42 and leaves alpha alone, so a channel of 200 drops
        // to 84. Remembered so the matrix is not rebuilt on every recomposition.
        val dimImageFilter = remember {
            ColorMatrix().apply { setToScale(0.42f, 0.42f, 0.42f, 1f) }
        }
        // Each colour row computes 255 minus the input, so 30 becomes 225, and the last row copies
        // alpha. A dark logo on transparency turns light while its shape is kept.
        val invertNetflixColors = remember {
            ColorMatrix(
                floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f
                )
            )
        }
        // Scales colour by 1.25, so 160 becomes 200. The colour filter clamps results at 255, so
        // already bright pixels saturate instead of wrapping.
        val brightenDarkLogo = remember {
            ColorMatrix().apply { setToScale(1.25f, 1.25f, 1.25f, 1f) }
        }

        // The stored values go to Color unchanged, so their alpha bits must be set or the tint
        // comes out fully transparent.
        val accent = Color(entity.accentColorHex)
        val secondary = Color(entity.secondaryAccentColorHex)
        // Only used to choose the back button's right-hand focus target.
        val allowHeroSearch = onOpenSearch != null
        val heroSearchShape = CircleShape

        // Children paint bottom to top: base colour, secondary fade, accent glow, backdrop image,
        // a second glow, top scrim, bottom fade, then the button row and the logo column.
        Box(
            modifier = Modifier.fillMaxWidth().height(heroHeight).background(bgColor),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(secondary.copy(alpha = 0.48f), bgColor))
                )
            )
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        listOf(accent.copy(alpha = 0.30f), secondary.copy(alpha = 0.16f), Color.Transparent)
                    )
                )
            )

            // A blank URL skips the image, and only the gradient layers remain.
            if (activeHeroBackdrop.isNotBlank()) {
                // The cache keys carry a prefix unlike the logo's "hero_", so the same URL
                // requested at another size does not share a cache entry. The 1280×720 size caps
                // the decoded bitmap.
                val backdropRequest = remember(activeHeroBackdrop, context) {
                    ImageRequest.Builder(context)
                        .data(activeHeroBackdrop)
                        .size(1280, 720)
                        .crossfade(true)
                        .memoryCacheKey("brand_hero_$activeHeroBackdrop")
                        .diskCacheKey("brand_hero_$activeHeroBackdrop")
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                }

                AsyncImage(
                    model = backdropRequest,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    colorFilter = ColorFilter.colorMatrix(dimImageFilter),

                    // On failure, move on to the next backdrop candidate if there is one
                    onError = {
                        if (backdropAttemptIndex.intValue < heroBackdrops.lastIndex) {
                            backdropAttemptIndex.intValue++
                        }
                    }
                )
            }

            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.radialGradient(listOf(accent.copy(alpha = 0.24f), Color.Transparent))
                )
            )
            // A 100dp dark band along the top sits behind the button row, so the white icons stay
            // visible over a bright backdrop.
            Box(
                modifier = Modifier.fillMaxWidth().height(100.dp).align(Alignment.TopCenter).background(
                    Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.85f), Color.Transparent))
                )
            )
            // The lower 68% blends into bgColor, for example 204dp of a 300dp hero, so the logo
            // and caption sit on a nearly solid colour.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(heroHeight * 0.68f)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                bgColor.copy(alpha = 0.78f),
                                bgColor
                            )
                        )
                    )
            )

            // statusBarsPadding pushes the buttons below the system status bar. SpaceBetween pins
            // back to the left and search to the right.
            Row(
                modifier = Modifier.fillMaxWidth().statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp).align(Alignment.TopCenter),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Right moves focus to search only when that button exists, because pointing at a
                // requester with no attached node would fail. Down leads into the filters.
                Surface(
                    onClick = onBack,
                    modifier = Modifier.tvDpadFocusable(
                        shape = CircleShape,
                        scaleOnFocus = 1.06f,
                        focusRequester = backButtonRequester,
                        downFocusRequester = activeFilterRequester,
                        rightFocusRequester = if (allowHeroSearch) searchButtonRequester else null
                    ),
                    shape = CircleShape,
                    color = Color.Black.copy(alpha = 0.55f),
                    border = BorderStroke(1.dp, Color.White.copy(alpha = 0.16f))
                ) { Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White, modifier = Modifier.padding(10.dp).size(18.dp)) }

                // Tests onOpenSearch itself rather than allowHeroSearch, so the smart cast lets it
                // be passed as a non-null onClick.
                if (onOpenSearch != null) {
                    Surface(
                        onClick = onOpenSearch,
                        modifier = Modifier.tvDpadFocusable(
                            shape = heroSearchShape,
                            scaleOnFocus = 1.06f,
                            focusRequester = searchButtonRequester,
                            downFocusRequester = activeFilterRequester,
                            leftFocusRequester = backButtonRequester
                        ),
                        shape = heroSearchShape,
                        color = Color.Black.copy(alpha = 0.55f),
                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.16f))
                    ) {
                        Icon(
                            Icons.Default.Search,
                            contentDescription = "Buscar",
                            tint = Color.White,
                            modifier = Modifier.padding(10.dp).size(18.dp)
                        )
                    }
                }
            }

            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Luz local extra para logos muy oscuros (Netflix, Lionsgate, etc.) sin afectar la imagen general.
                    if (entity.brightenOnDark) {
                        // The glow is sized to the logo's maximum bounds in each mode, so it
                        // frames the logo no matter which branch fills the box.
                        Box(
                            modifier = Modifier
                                .width(if (isTvMode.value) 280.dp else 230.dp)
                                .height(if (isTvMode.value) 76.dp else 64.dp)
                                .background(
                                    Brush.radialGradient(
                                        listOf(
                                            Color.White.copy(alpha = 0.22f),
                                            accent.copy(alpha = 0.18f),
                                            Color.Transparent
                                        )
                                    )
                                )
                        )
                    }

                    // After a load failure, logoError is true and the text fallback below takes
                    // over, even though the URL is not blank.
                    if (entity.logoUrl.isNotBlank() && !logoError.value) {
                        // Caché en memoria + disco, sin crossfade
                        val logoRequest = remember(logoUrl, context) {
                            ImageRequest.Builder(context)
                                .data(entity.logoUrl)
                                .size(560, 220)
                                .crossfade(false)
                                .memoryCacheKey("hero_${entity.logoUrl}")
                                .diskCacheKey("hero_${entity.logoUrl}")
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build()
                        }

                        AsyncImage(
                            model = logoRequest,
                            contentDescription = entity.label,
                            contentScale = ContentScale.Fit,
                            colorFilter = when {
                                // invertOnDark is checked first, so a brand with both flags gets
                                // the inversion alone. The glow box above still draws because it
                                // checks brightenOnDark on its own.
                                entity.invertOnDark -> ColorFilter.colorMatrix(invertNetflixColors)
                                entity.brightenOnDark -> ColorFilter.colorMatrix(brightenDarkLogo)
                                else -> null
                            },
                            modifier = Modifier
                                .heightIn(max = if (isTvMode.value) 82.dp else 68.dp)
                                .widthIn(max = if (isTvMode.value) 280.dp else 230.dp),
                            onError = { onImageErrorState(logoError, it) }
                        )
                    } else {
                        // One line, ellipsised, so a long brand name cannot push the caption out
                        // of the hero.
                        Text(
                            text = entity.label,
                            color = Color.White,
                            fontSize = if (isTvMode.value) 34.sp else 28.sp,
                            fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Spacer(Modifier.height(10.dp))

                // A STUDIO group reads, for example, "Name  ·  Estúdio". Any other group value
                // falls through to "Streaming".
                Text(
                    text = "${entity.label}  ·  ${if (group == CatalogGroup.STUDIO) "Estúdio" else "Streaming"}",
                    color = Color(0xFFCBD5E1),
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/** A logo that failed to load gives way to the brand's name. */
internal fun onImageErrorState(errorState: MutableState<Boolean>, error: AsyncImagePainter.State.Error) {
    // The flag is the remembered logoError from invoke, so the next composition takes the text
    // branch. It stays true until logoUrl changes and remember creates a fresh state.
    errorState.value = true
}
