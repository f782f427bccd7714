/*
 * Writes up to four featured slots into the view model's dynamicFeaturedSlots from prepared specs
 * and item lists, then returns a copy of all the slots.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedState

internal class DynamicFeaturedSnapshot(
    private val finalSpecs: Array<DalroTixViewModel.Companion.DynamicCategorySpec?>,
    private val finalItems: Array<List<DynamicFeaturedItem>>,
    private val viewModel: DalroTixViewModel
) : suspend () -> List<DynamicFeaturedState> {
    override suspend operator fun invoke(): List<DynamicFeaturedState> {
        // Both arrays and dynamicFeaturedSlots must have at least four entries, or the indexing
        // throws.
        for (slot in 0 until 4) {
            val spec = finalSpecs[slot]
            val rawItems = finalItems[slot]
            // A slot with no spec or no items keeps its previous content and only has its loading
            // flag cleared.
            if (spec == null || rawItems.isEmpty()) {
                viewModel.dynamicFeaturedSlots[slot] =
                    viewModel.dynamicFeaturedSlots[slot].copy(isLoading = false)
            } else {
                viewModel.dynamicFeaturedSlots[slot] = DynamicFeaturedState(
                    categoryId = spec.id,
                    title = spec.title,
                    sourceType = spec.sourceType,
                    catalogKey = spec.catalogKey,
                    items = rawItems
                        .distinctBy { it.id }
                        .take(20),
                    isLoading = false
                )
            }
        }
        return viewModel.dynamicFeaturedSlots.toList()
    }
}
