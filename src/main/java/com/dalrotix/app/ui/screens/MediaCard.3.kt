package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.TvUiUtils

@Composable
fun TvActiveCarouselItemMetadataStrip(
    title: String,
    category: String?,
    year: String?,
    rating: String?,
    description: String?,
    isSeries: Boolean,
    modifier: Modifier = Modifier
) {
    // Blank values and the generic labels "Filmes"/"Séries" are dropped, since the type label
    // already opens the line and would otherwise repeat.
    val safeCategory = remember(category) {
        category?.trim()?.takeIf {
            it.isNotBlank() &&
                !it.equals("Filmes", ignoreCase = true) &&
                !it.equals("Séries", ignoreCase = true)
        }
    }

    // Parts keep a fixed order: type, category, year, rating. For example: "Filme  •  Ação  •
    // 2020  •  ★ 7.5". Missing parts are skipped, so no empty separators appear.
    val metaParts = remember(isSeries, safeCategory, year, rating) {
        buildList {
            add(if (isSeries) "Série" else "Filme")
            if (safeCategory != null) add(safeCategory)
            if (!year.isNullOrBlank()) add(year)
            if (!rating.isNullOrBlank()) add("★ $rating")
        }
    }

    val safeDescription = remember(description, title) {
        // A blank description is replaced by the title and a hint to press OK, so the two-line
        // slot is never empty.
        description?.trim()?.takeIf { it.isNotBlank() } ?: "$title • Pressione OK para abrir a página de Detalhes."
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 6.dp, end = 24.dp, bottom = 2.dp)
            .widthIn(max = 520.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = metaParts.joinToString("  •  "),
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Spacer(modifier = Modifier.height(3.dp))

        Text(
            text = safeDescription,
            color = Color(0xFFCBD5E1),
            fontSize = 12.sp,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 500.dp)
        )
    }
}

@Composable
fun TvActiveMovieCarouselMetadataStrip(
    movies: List<MovieItem>,
    fallbackCategory: String? = null
) {
    val isDpadModeActive by TvUiUtils.isDpadModeActive
    // The strip shows only in D-pad mode, and only when there is an item to describe. The return
    // must come before the index is clamped.
    if (!isDpadModeActive || movies.isEmpty()) return

    val rowControl = LocalStremioTvSlotConfig.current
    if (!rowControl.rowTracker.isRowFocused.value) return

    // The stored index can point past the end of the current list, so it is clamped to it: index 7
    // with five movies shows item 4. This relies on the emptiness check above, because coerceIn(0,
    // -1) throws.
    val activeIndex = rowControl.rowTracker.selectedIndex.intValue.coerceIn(0, movies.lastIndex)
    val activeMovie = movies[activeIndex]

    TvActiveCarouselItemMetadataStrip(
        title = activeMovie.name,
        category = activeMovie.category.takeIf { it.isNotBlank() } ?: fallbackCategory ?: "",
        year = activeMovie.year,
        rating = activeMovie.rating,
        description = activeMovie.description,
        isSeries = false
    )
}

@Composable
fun TvActiveSeriesCarouselMetadataStrip(
    seriesList: List<SeriesItem>,
    fallbackCategory: String? = null
) {
    val isDpadModeActive by TvUiUtils.isDpadModeActive
    if (!isDpadModeActive || seriesList.isEmpty()) return

    val rowControl = LocalStremioTvSlotConfig.current
    if (!rowControl.rowTracker.isRowFocused.value) return

    val activeIndex = rowControl.rowTracker.selectedIndex.intValue.coerceIn(0, seriesList.lastIndex)
    val activeSeries = seriesList[activeIndex]

    TvActiveCarouselItemMetadataStrip(
        title = activeSeries.name,
        category = activeSeries.category.takeIf { it.isNotBlank() } ?: fallbackCategory ?: "",
        year = activeSeries.year,
        rating = activeSeries.rating,
        description = activeSeries.description,
        isSeries = true
    )
}

// Draws the content, then a gradient scrim that darkens its lower part.
private fun CacheDrawScope.bottomScrimDrawResult(): DrawResult {
    // The top 45% stays clear and only the lower part darkens toward the bottom edge.
    val gradient = Brush.verticalGradient(
        0f to Color.Transparent,
        0.45f to Color.Transparent,
        0.78f to Color(0xB3080A10),
        1f to Color(0xEB080A10)
    )
    // The content is drawn first so the gradient lies on top of it.
    return onDrawWithContent {
        drawContent()
        drawRect(brush = gradient)
    }
}
