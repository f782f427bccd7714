package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.rememberStremioTrailingPadding

/**
 * Título de sección seguido de una fila horizontal con las opciones de entidad.
 */
@Composable
fun EntityFilterBrandStripSection(
    sectionTitle: String,
    options: List<CatalogEntityOption>,
    onOpenEntity: (CatalogEntityOption) -> Unit,
    largeCards: Boolean = false,
    state: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier,
) {
    val tp = rememberStremioTrailingPadding(false)
    val dpadMode by TvUiUtils.isDpadModeActive()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Compact layout applies only to touch use on screens narrower than 600dp. In D-pad mode the
    // fixed 128dp card is always used, whatever the width.
    val compact = !dpadMode && screenWidthDp < 600
    val cardWidth = if (compact) {
        // The 40dp is subtracted from the screen width, floored at 240, then divided so about 3.35
        // cards fit. For example, 360dp gives 320 / 3.35 ≈ 95.5dp. A 200dp screen hits the floor:
        // 240 / 3.35 ≈ 71.6dp.
        val w = screenWidthDp - 40
        (w.coerceAtLeast(240) / 3.35f).dp
    } else {
        128.dp
    }
    val cardH = if (largeCards) 64.dp else 56.dp

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        Text(
            sectionTitle,
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = if (compact) 2.dp else 6.dp)
        )
        StremioTvFixedSlotProvider(
            fixedSlotOffset = 0.dp,
            leadingPadding = 16.dp,
            state = state,
            lockToFirstSlot = false,
            consumeVerticalKeys = false
        ) {
            stremioTvFixedSlotRows(
                compact = compact,
                tp = tp,
                state = state,
                dpadMode = dpadMode,
                options = options,
                cardWidth = cardWidth,
                cardH = cardH,
                onOpenEntity = onOpenEntity
            )
        }
    }
}

fun LazyListScope.homeBrandHubAndDefaultCarouselsSection(
    keyPrefix: String,
    sectionTitle: String,
    group: CatalogGroup,
    options: List<CatalogEntityOption>,
    topEntityIds: List<String>,
    catalogShelvesByKey: Map<String, CategoryCarouselItem>,
    catalogExhaustedKeys: Map<String, Boolean>,
    favorites: List<FavoriteItem>,
    favoriteIds: Set<String>,
    onOpenBrandPage: (CatalogGroup, String, String) -> Unit,
    onEnsureCatalogLoaded: (NormalizedCatalogEntry) -> Unit,
    onLoadMoreCatalog: (NormalizedCatalogEntry) -> Unit,
    onPlay: (String, String, ContentType?) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    isStudioHub: Boolean = false,
    applyMobileHeroOverlap: Boolean = false,
    optionRowState: LazyListState,
    /** Si es ≥0, cada fila se envuelve en un TvOnDemandVerticalCarouselGate con índice startRowIndex + 1 + i. */
    startRowIndex: Int = -1
) {
    // Keys carry keyPrefix so several hubs can sit in the same lazy list without key clashes.
    item(key = "${keyPrefix}_brand_strip") {
        homeBrandStripContent(
            applyMobileHeroOverlap = applyMobileHeroOverlap,
            startRowIndex = startRowIndex,
            sectionTitle = sectionTitle,
            isStudioHub = isStudioHub,
            options = options,
            onOpenBrandPage = onOpenBrandPage,
            group = group,
            optionRowState = optionRowState
        )
    }
    // Each top entity yields two rows, movie first and then series. Row i therefore belongs to
    // topEntityIds[i / 2]. An empty topEntityIds leaves only the brand strip.
    val defaultPairs = buildList {
        topEntityIds.forEach { id ->
            val fallbackOpt = options.find { it.id == id }
            // With no matching option, the raw id is shown as the label.
            val label = fallbackOpt?.label ?: id
            // Studio entities get the "estudio_" prefix. For example, id "x" becomes entityId
            // "estudio_x" with keys "cine_estudio_x" and "tv_estudio_x".
            val movieKopy = if (group == CatalogGroup.STUDIO) "estudio_$id" else id
            add(id to NormalizedCatalogEntry(
                key = "cine_$movieKopy",
                entityId = movieKopy,
                contentType = "movie",
                label = label,
                group = group,
                isDefault = true
            ))
            add(id to NormalizedCatalogEntry(
                key = "tv_$movieKopy",
                entityId = movieKopy,
                contentType = "series",
                label = label,
                group = group,
                isDefault = true
            ))
        }
    }
    // Item keys must be unique in a lazy list, so topEntityIds must not repeat an id within one
    // keyPrefix.
    items(
        defaultPairs.size,
        key = { i -> "${keyPrefix}_row_${defaultPairs[i].second.key}" }
    ) { i ->
        val (entityOptionId, entry) = defaultPairs[i]
        // A negative startRowIndex, the default, renders rows without the gate.
        if (startRowIndex >= 0) {
            TvOnDemandVerticalCarouselGate(
                entryIndex = startRowIndex + 1 + i,
                title = StreamingCatalogRepository.formatShelfTitle(entry),
                trailingPadding = 248.dp
            ) {
                homeRowContent(
                    catalogShelvesByKey = catalogShelvesByKey,
                    entry = entry,
                    catalogExhaustedKeys = catalogExhaustedKeys,
                    onEnsureCatalogLoaded = onEnsureCatalogLoaded,
                    onOpenBrandPage = onOpenBrandPage,
                    group = group,
                    entityLabel = entityOptionId,
                    onLoadMoreCatalog = onLoadMoreCatalog,
                    onOpenSeries = onOpenSeries,
                    favorites = favorites,
                    onPlay = onPlay,
                    onOpenMovie = onOpenMovie,
                    onToggleFavoriteMovie = onToggleFavoriteMovie,
                    favoriteIds = favoriteIds,
                    keyPrefix = keyPrefix
                )
            }
        } else {
            homeRowContent(
                catalogShelvesByKey = catalogShelvesByKey,
                entry = entry,
                catalogExhaustedKeys = catalogExhaustedKeys,
                onEnsureCatalogLoaded = onEnsureCatalogLoaded,
                onOpenBrandPage = onOpenBrandPage,
                group = group,
                entityLabel = entityOptionId,
                onLoadMoreCatalog = onLoadMoreCatalog,
                onOpenSeries = onOpenSeries,
                favorites = favorites,
                onPlay = onPlay,
                onOpenMovie = onOpenMovie,
                onToggleFavoriteMovie = onToggleFavoriteMovie,
                favoriteIds = favoriteIds,
                keyPrefix = keyPrefix
            )
        }
    }
}
