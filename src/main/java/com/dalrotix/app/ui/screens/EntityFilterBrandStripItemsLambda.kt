/*
 * Wraps the brand strip's item emission in a callable object so the lazy list's content block can
 * be passed as a value. Invoking it with a LazyListScope passes every stored setting, unchanged,
 * to entityFilterBrandStripItems along with that scope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.repository.CatalogEntityOption
import com.dalrotix.app.util.TvHorizontalCardWindow

/** `(LazyListScope) -> Unit` that emits the brand strip items into the given list scope. */
internal class EntityFilterBrandStripItemsLambda(
    private val items: List<CatalogEntityOption>,
    private val window: TvHorizontalCardWindow?,
    private val cardWidth: Float,
    private val isTvMode: MutableState<Boolean>,
    private val gap: Float,
    private val onOpenEntity: (CatalogEntityOption) -> Unit,
    private val showLogo: Boolean,
) : (LazyListScope) -> Unit {
    /**
     * The window may be null, and TV mode is passed as the live MutableState rather than its
     * current value.
     */
    override fun invoke(scope: LazyListScope) {
        entityFilterBrandStripItems(
            items = items,
            window = window,
            cardWidth = cardWidth,
            isTvMode = isTvMode,
            gap = gap,
            onOpenEntity = onOpenEntity,
            showLogo = showLogo,
            scope = scope,
        )
    }
}
