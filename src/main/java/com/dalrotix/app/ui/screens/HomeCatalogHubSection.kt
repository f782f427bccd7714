/*
 * Builds the home screen's catalog hub for a lazy list: a strip of brand or studio cards, then a
 * movie row and a series row for each top entity. The LazyListScope extension emits the strip as
 * one keyed item and the rows as indexed items. When a non-negative start row index is given, each
 * piece is wrapped in an on-demand vertical carousel gate whose indices continue from that start.
 * The strip picks its card size from D-pad mode and screen width, and on touch layouts it can tuck
 * under the hero through a custom layout that trims its height. Rows are loaded only through the
 * callbacks passed in.
 */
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
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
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
import com.dalrotix.app.util.StremioTvFixedSlotProvider
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding
import kotlinx.coroutines.delay

/**
 * Brand strip of a hub: the section title and the row of platform or studio cards. Touch layouts
 * pull it slightly under the hero's lower edge when it is the first section.
 */
@Composable
internal fun homeBrandStripContent(
    applyMobileHeroOverlap: Boolean,
    startRowIndex: Int,
    sectionTitle: String,
    isStudioHub: Boolean,
    options: List<CatalogEntityOption>,
    onOpenBrandPage: (CatalogGroup, String, String) -> Unit,
    group: CatalogGroup,
    optionRowState: LazyListState,
) {
    // Mobile-only upward nudge so brand strip slides slightly beneath hero edge.
    val dpadNavigationMode by TvUiUtils.isDpadModeActive
    // The nudge is applied only on touch input, so in D-pad mode the strip keeps its full measured
    // height and position.
    val stripVerticalNudge = if (applyMobileHeroOverlap && !dpadNavigationMode) {
        Modifier.layout { measurable, constraints ->
            HomeBrandHubAndDefaultCarouselsSectionLambdas.measure(this, measurable, constraints)
        }
    } else Modifier

    // A non-negative index means the hub runs inside gated TV carousels. The strip takes the start
    // index itself, and the rows below it take the indices that follow.
    if (startRowIndex >= 0) {
        TvOnDemandVerticalCarouselGate(
            rowIndex = startRowIndex,
            title = sectionTitle,
            placeholderHeight = if (isStudioHub) 128.dp else 118.dp,
        ) {
            EntityFilterBrandStripSection(
                sectionTitle = sectionTitle,
                options = options,
                // Remembered so the lambda is not recreated on every recomposition.
                onOpenEntity = remember(onOpenBrandPage, group) {
                    { option: CatalogEntityOption ->
                        HomeBrandHubOptionClickLambda(onOpenBrandPage, group)(option)
                    }
                },
                largeCards = isStudioHub,
                state = optionRowState,
                modifier = stripVerticalNudge,
            )
        }
    } else {
        // Without a gate the strip is composed directly, with the same remembered click handler
        // and nudge modifier as the gated branch.
        EntityFilterBrandStripSection(
            sectionTitle = sectionTitle,
            options = options,
            onOpenEntity = remember(onOpenBrandPage, group) {
                { option: CatalogEntityOption ->
                    HomeBrandHubOptionClickLambda(onOpenBrandPage, group)(option)
                }
            },
            largeCards = isStudioHub,
            state = optionRowState,
            modifier = stripVerticalNudge,
        )
    }
}

/**
 * Invokes the given content as it is, adding no layout or state around it.
 */
@Composable
private fun homeRowContentWrapper(rowContent: @Composable () -> Unit) {
    rowContent()
}

// Loads a catalog row that has no shelf yet and is not exhausted; in TV mode waits briefly first.
private suspend fun ensureCatalogEntryLoaded(
    shelf: CategoryCarouselItem?,
    isRowExhausted: Boolean,
    tvMode: Boolean,
    entry: NormalizedCatalogEntry,
    ensureLoaded: (NormalizedCatalogEntry) -> Unit,
) {
    // A row that already has a shelf, or has been marked exhausted, needs no further load request.
    if (shelf != null || isRowExhausted) {
        return
    }
    if (tvMode) {
        // In TV mode the load waits 120 ms, or 220 ms while a key is being held and repeating. If
        // the calling coroutine is cancelled during this delay, as happens when focus moves past
        // the row and its effect leaves composition, ensureLoaded is never reached.
        delay(if (TvUiUtils.isRapidKeyRepeatActive) 220L else 120L)
    }
    ensureLoaded(entry)
}

/** Bodies of the brand strip's lambdas: its upward nudge under the hero and the option click. */
internal object HomeBrandHubAndDefaultCarouselsSectionLambdas {
    /**
     * The child is measured with the incoming constraints. The strip then reports a height 20 dp
     * shorter and draws the child 20 dp higher, so the content above overlaps it. For example, at
     * a density of 2.5 a 150 px child takes up 100 px of space and is placed at y = -50.
     */
    fun measure(scope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        val overlapPx = with(scope) { 20.dp.roundToPx() }
        // The height is clamped so that a child shorter than the overlap reports zero instead of a
        // negative height.
        val height = (placeable.height - overlapPx).coerceAtLeast(0)
        return scope.layout(placeable.width, height) { placeItem(placeable, -overlapPx, this) }
    }

    /**
     * placeRelative mirrors only the x coordinate under right-to-left layout, and x is 0 here, so
     * only the vertical offset has any effect.
     */
    fun placeItem(placeable: Placeable, offset: Int, scope: Placeable.PlacementScope) {
        with(scope) { placeable.placeRelative(0, offset) }
    }

    /** A brand card opens that brand's page with both tabs. */
    @Suppress("UNCHECKED_CAST")
    fun onOptionClick(handler: Function3<*, *, *, *>, group: CatalogGroup, option: CatalogEntityOption) {
        (handler as (CatalogGroup, String, String) -> Unit)(group, option.id, "all")
    }
}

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
    // The State object itself is kept alongside its delegated value, because the content
    // composable receives the State and not a snapshot of the boolean.
    val dpadModeState = TvUiUtils.isDpadModeActive()
    val dpadMode by dpadModeState
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    // Compact sizing applies only to touch layouts narrower than 600 dp. D-pad mode always uses
    // the fixed 128 dp card.
    val compact = !dpadMode && screenWidthDp < 600
    // In compact mode about 3.35 cards fit across the screen minus 40 dp of margins. For example,
    // a 360 dp screen gives 320 / 3.35 ≈ 95.5 dp, while a 240 dp screen gives 200, which is raised
    // to 240 and yields about 71.6 dp.
    val cardWidth = if (compact) {
        val w = screenWidthDp - 40
        (w.coerceAtLeast(240) / 3.35f).dp
    } else {
        128.dp
    }
    // Studio hubs use the taller 64 dp card, and platform hubs use 56 dp.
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
        // The same list state is handed to the slot provider and to the row content, so both see
        // the same scroll position.
        StremioTvFixedSlotProvider(
            slotOffset = 0f,
            slotPadding = 16.dp,
            listState = state,
            fixedSlotScroll = false
        ) {
            EntityFilterBrandStripSectionContent(
                isCompactPhone = compact,
                trailingRowEndPadding = tp,
                optionRowState = state,
                isTvModeState = dpadModeState,
                options = options,
                cardWidth = cardWidth,
                cardHeight = cardH,
                onOpenEntity = onOpenEntity
            )
        }
    }
}

/**
 * Adds one strip item and then two rows per entry of topEntityIds, in that list's order. An empty
 * topEntityIds leaves only the strip.
 */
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
    onPlay: (String, String, ContentType) -> Unit,
    onOpenMovie: (MovieItem) -> Unit,
    onOpenSeries: (SeriesItem) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    isStudioHub: Boolean = false,
    applyMobileHeroOverlap: Boolean = false,
    optionRowState: LazyListState,
    /** Si es ≥0, cada fila se envuelve en un TvOnDemandVerticalCarouselGate con índice startRowIndex + 1 + i. */
    startRowIndex: Int = -1
) {
    // The strip's key is prefixed so that several hubs can share one lazy list without their keys
    // clashing.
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
    // Each pair keeps the entity option id next to its catalog entry, because the row needs both
    // the entry to load and the id to open the brand page.
    val defaultPairs = buildList {
        topEntityIds.forEach { id ->
            val fallbackOpt = options.find { it.id == id }
            // If no option matches the id, the raw id is used as the row name.
            val label = fallbackOpt?.label ?: id
            // Studio slugs get an extra prefix. For example, studio id "x" becomes slug
            // "estudio_x", which gives entries "cine_estudio_x" and "tv_estudio_x", while other
            // groups use "cine_x" and "tv_x".
            val movieKopy = if (group == CatalogGroup.STUDIO) "estudio_$id" else id
            add(id to NormalizedCatalogEntry(
                id = "cine_$movieKopy",
                slug = movieKopy,
                type = "movie",
                name = label,
                group = group,
                supportsSkip = true
            ))
            // The series entry is added right after the movie entry, so row i is a movie row when
            // i is even and a series row when i is odd.
            add(id to NormalizedCatalogEntry(
                id = "tv_$movieKopy",
                slug = movieKopy,
                type = "series",
                name = label,
                group = group,
                supportsSkip = true
            ))
        }
    }
    // Lazy list keys must be unique, so two pairs whose entries share a key would break this list.
    // The strip's own key has a different suffix and cannot collide with these.
    items(
        defaultPairs.size,
        key = { i -> "${keyPrefix}_row_${defaultPairs[i].second.key}" }
    ) { i ->
        val (entityOptionId, entry) = defaultPairs[i]
        if (startRowIndex >= 0) {
            // Row i takes gate index startRowIndex + 1 + i, right after the strip. For example,
            // with a start of 3 and two top ids, the strip is 3 and the rows are 4 through 7.
            TvOnDemandVerticalCarouselGate(
                rowIndex = startRowIndex + 1 + i,
                title = StreamingCatalogRepository.formatShelfTitle(entry),
                placeholderHeight = 248.dp
            ) {
                HomeCatalogHubRowContent(
                    catalogShelvesByKey = catalogShelvesByKey,
                    entry = entry,
                    catalogExhaustedKeys = catalogExhaustedKeys,
                    onEnsureCatalogLoaded = onEnsureCatalogLoaded,
                    onOpenBrandPage = onOpenBrandPage,
                    group = group,
                    entityId = entityOptionId,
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
            // Ungated rows receive exactly the same arguments as gated rows, so any new parameter
            // must be added in both branches.
            HomeCatalogHubRowContent(
                catalogShelvesByKey = catalogShelvesByKey,
                entry = entry,
                catalogExhaustedKeys = catalogExhaustedKeys,
                onEnsureCatalogLoaded = onEnsureCatalogLoaded,
                onOpenBrandPage = onOpenBrandPage,
                group = group,
                entityId = entityOptionId,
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
