/*
 * Resolves all primary specs concurrently and returns each spec paired with its items, in input
 * order.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel.Companion.DynamicCategorySpec
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 1차 spec 들을 병렬로 resolve 하고, spec 순서대로 결과를 모은다.
 */
internal suspend fun DalroTixViewModel.initialResults(
    primarySpecs: List<DynamicCategorySpec>,
): List<Pair<DynamicCategorySpec, List<DynamicFeaturedItem>>> = coroutineScope {
    // Every async starts before any await, so resolves overlap; awaiting in list order keeps
    // results aligned with their specs.
    primarySpecs.map { spec -> async { resolveSpec(spec) } }.map { it.await() }
}
