package com.dalrotix.app.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable

// Row headers, cards and placeholders that several screens share.

/** Title of a home row without an action. */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    Text(
        text = title,
        modifier = modifier.padding(horizontal = 16.dp, vertical = 2.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.titleMedium
    )
}

/** Title of a row with an action on its right, such as "Ver todos". */
@Composable
fun SectionHeaderWithAction(title: String, actionLabel: String, onAction: () -> Unit, modifier: Modifier = Modifier) {
    CategoryCarouselHeader(title = title, onSeeAll = onAction, modifier = modifier, actionLabel = actionLabel)
}

/**
 * Header of one result section of the search grid: label and result count. A section that follows
 * another ([completeRow]) starts its own row with space above it.
 */
@Composable
fun SearchSectionHeader(label: String, count: Int, isTvMode: Boolean, completeRow: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (completeRow) 18.dp else 4.dp, bottom = if (isTvMode) 8.dp else 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = if (isTvMode) 18.sp else 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(8.dp))
        Text(text = "$count", color = Color(0xFF9CA3AF), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Poster card of a grid: a click opens the item, a long press toggles the favorite, which a heart
 * marks. [focusRequester] lets the screen send focus to the card.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MovieCard(
    title: String,
    posterUrl: String?,
    isFavorite: Boolean,
    onClick: () -> Unit,
    onToggleFavorite: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    posterAspectRatio: Float = 2f / 3f,
) {
    val shape = RoundedCornerShape(12.dp)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(posterAspectRatio)
            .tvDpadFocusable(shape = shape, scaleOnFocus = 1.05f, focusRequester = focusRequester)
            .clip(shape)
            .combinedClickable(onLongClick = onToggleFavorite, onClick = onClick)
    ) {
        CachedCoilPoster(posterUrl = posterUrl, title = title, modifier = Modifier.fillMaxSize())
        if (isFavorite) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = "Favorito",
                tint = orangePrimary,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(6.dp)
                    .size(18.dp)
            )
        }
    }
}

/**
 * Series card of a carousel row at [focusIndex]; the series counts as favorite when [isFavorite]
 * says so or [favorites] holds it. A long press toggles the favorite.
 */
@Composable
fun SeriesCard(
    series: SeriesItem,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    focusIndex: Int,
    favorites: List<FavoriteItem>,
    onClick: () -> Unit,
) {
    SeriesMediaCard(
        series = series,
        highlighted = isFavorite || favorites.any { it.contentId == series.id },
        onClick = onClick,
        onMoreClick = onToggleFavorite,
        isCarousel = true,
        rowIndex = focusIndex,
    )
}

/** Placeholder of a card while its row loads; the caller's modifier gives the size. */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier, isLandscape: Boolean = false) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(if (isLandscape) 10.dp else 12.dp))
            .background(Color(0xFF181C2A))
    )
}

/** Poster from [url], with [placeholderIcon] on a dark box while it loads or when it fails. */
@Composable
fun CoilPosterImage(
    url: String?,
    placeholderIcon: ImageVector,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    crossfade: Boolean = false,
) {
    val context = LocalContext.current
    var loaded by remember(url) { mutableStateOf(false) }
    Box(modifier = modifier.background(Color(0xFF141722)), contentAlignment = Alignment.Center) {
        if (!loaded) {
            Icon(imageVector = placeholderIcon, contentDescription = null, tint = Color(0xFF2B3042), modifier = Modifier.size(22.dp))
        }
        if (!url.isNullOrBlank()) {
            val request = remember(url, crossfade) { ImageRequest.Builder(context).data(url).crossfade(crossfade).build() }
            AsyncImage(
                model = request,
                contentDescription = null,
                onSuccess = { loaded = true },
                onError = { loaded = false },
                contentScale = contentScale,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

internal fun posterImageRestart(
    url: String?,
    icon: ImageVector?,
    modifier: Modifier?,
    contentScale: ContentScale?,
    crossfade: Boolean,
    changed: Int,
    default: Int,
    composer: Composer,
    flags: Int,
) = recompose(composer, flags) {
    CoilPosterImage(url, icon!!, modifier ?: Modifier, contentScale ?: ContentScale.Crop, crossfade)
}

/** Graphics-layer block that fades content with an animated alpha. */
class FadeGraphicsLayer(private val alpha: Animatable<Float, *>) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        scope.alpha = alpha.value
    }
}

/** Keys under which media cards are found again to take focus. */
object MediaFocusKeys {
    fun seriesRow(seriesId: String, index: Int): String = "series_row:$seriesId:$index"
}
