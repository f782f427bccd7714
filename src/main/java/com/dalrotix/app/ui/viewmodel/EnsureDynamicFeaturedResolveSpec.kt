package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel.Companion.DynamicCategorySpec

/**
 * 단일 spec 에 대해 아이템 채우기 — [initialResults] 의 fan-out 단위. 각 spec 은 독립된 코루틴에서
 * [resolveItemsForDynamicSpec] 로 resolve 되고, 결과는 spec 과 짝지어 반환된다.
 */
internal suspend fun DalroTixViewModel.resolveSpec(
    spec: DynamicCategorySpec,
): Pair<DynamicCategorySpec, List<DynamicFeaturedItem>> =
    spec to resolveItemsForDynamicSpec(spec)
