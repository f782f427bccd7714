package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel.Companion.DynamicCategorySpec

/**
 * 1차 spec 들을 슬롯에 즉시 반영 — 기존 슬롯 값을 덮어써서 [DynamicFeaturedState.loading] 플래그를 켠다.
 *
 * **불변식**: 반영된 슬롯의 [DynamicFeaturedState.items] 는 **항상 빈 리스트** 로 초기화 — 이전 items
 * 는 즉시 덮어써서 새 spec 과 1:1 매칭만 사용한다.
 */
internal fun DalroTixViewModel.applyPrimarySpecs(primarySpecs: List<DynamicCategorySpec>) {
    // Specs past the slot count are dropped, and slots past the spec count keep their previous
    // state. Items start empty so old items never show under the new category.
    primarySpecs.forEachIndexed { idx, spec ->
        if (idx < dynamicFeaturedSlots.size) {
            dynamicFeaturedSlots[idx] = DynamicFeaturedState(
                categoryId = spec.id,
                title = spec.title,
                sourceType = spec.sourceType,
                catalogKey = spec.catalogKey,
                items = emptyList(),
                isLoading = true,
            )
        }
    }
}
