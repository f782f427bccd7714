package com.dalrotix.app.ui.viewmodel

/**
 * 24h 안에 있고, 디스크에 저장된 id 들이 메모리 슬롯의 categoryId 와 순서대로 일치하며
 * 모든 슬롯에 items 가 채워져 있는지 확인한다.
 */
internal fun DalroTixViewModel.alreadyMatchesInMemory(
    isWithin24h: Boolean,
    savedIds: List<String>,
): Boolean = isWithin24h && savedIds.size >= 4 && dynamicFeaturedSlots.size >= 4 &&
    dynamicFeaturedSlots.indices.all { idx ->
        val slotState = dynamicFeaturedSlots[idx]
        // One mismatched id or one empty slot fails the whole match.
        slotState.categoryId == savedIds[idx] && slotState.items.isNotEmpty()
    }
