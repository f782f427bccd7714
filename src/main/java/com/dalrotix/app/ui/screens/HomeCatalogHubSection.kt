package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.util.TvOnDemandVerticalCarouselGate
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.delay

/**
 * Brand strip plus default catalog rows.
 */
internal fun LazyListScope.homeBrandHubAndDefaultCarouselsSection(
    applyMobileHeroOverlap: Boolean,
    heroBottomLiftPx: Int,
    defaultCarouselRowsStartIndex: Int,
    homeCatalogBrand: CatalogGroup?,
    homeBrandHubExplicitTag: String?,
    homeBrandHubProviderSelectedTag: String,
    homeBrandEntityOptions: HomeBrandEntitySwitchUi,
    onOpenBrandPage: (CatalogGroup, String, String) -> Unit,
    sectionTitle: String,
    isStudioHub: Boolean,
    optionRowState: LazyListState,
    options: List<CatalogEntityOption>,
    group: CatalogGroup,
) {
    item {
        // Mobile-only upward nudge so brand strip slides slightly beneath hero edge.
        val dpadNavigationMode by TvUiUtils.isDpadModeActive
        // The nudge applies only when overlap is requested and D-pad mode is off; otherwise the
        // strip keeps its normal layout.
        val stripVerticalNudge = if (applyMobileHeroOverlap && !dpadNavigationMode) {
            Modifier.layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                val overlapPx = 20.dp.roundToPx()
                // Reported height drops by the overlap, so following content moves up with the
                // strip. For example, 60dp of content reports 40dp and is drawn 20dp above its
                // slot. The floor of 0 keeps content shorter than 20dp from reporting a negative
                // height.
                val height = (placeable.height - overlapPx).coerceAtLeast(0)
                layout(placeable.width, height) {
                    placeable.placeRelative(0, -overlapPx)
                }
            }
        } else Modifier

        // A negative start index means no gate, so the strip is shown directly with the same
        // arguments.
        if (defaultCarouselRowsStartIndex >= 0) {
            TvOnDemandVerticalCarouselGate(
                sequentialRowIndex = defaultCarouselRowsStartIndex,
                carouselKey = sectionTitle,
                estimatedHeight = if (isStudioHub) 128.dp else 118.dp,
            ) {
                EntityFilterBrandStripSection(
                    sectionTitle = sectionTitle,
                    options = options,
                    // Remembered so the lambda is not recreated on every recomposition.
                    onSelect = remember(onOpenBrandPage, group) {
                        { option: CatalogEntityOption ->
                            onOpenBrandPage(group, option.id, "all")
                        }
                    },
                    showStudioUnderline = isStudioHub,
                    rowState = optionRowState,
                    leadingRowOverlapModifier = stripVerticalNudge,
                )
            }
        } else {
            EntityFilterBrandStripSection(
                sectionTitle = sectionTitle,
                options = options,
                onSelect = remember(onOpenBrandPage, group) {
                    { option: CatalogEntityOption ->
                        onOpenBrandPage(group, option.id, "all")
                    }
                },
                showStudioUnderline = isStudioHub,
                rowState = optionRowState,
                leadingRowOverlapModifier = stripVerticalNudge,
            )
        }
    }
}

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
    // Returns before any delay, so loaded or exhausted rows cost nothing.
    if (shelf != null || isRowExhausted) {
        return
    }
    if (tvMode) {
        // During rapid key repeat the wait is longer (220ms instead of 120ms). If the calling
        // coroutine is cancelled during the delay, ensureLoaded is never called.
        delay(if (TvUiUtils.isRapidKeyRepeatActive) 220L else 120L)
    }
    ensureLoaded(entry)
}
