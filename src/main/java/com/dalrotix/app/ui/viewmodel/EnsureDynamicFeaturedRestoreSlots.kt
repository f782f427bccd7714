package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedState

/**
 * 디스크 캐시에 저장된 슬롯으로 앞쪽 4 개의 동적 슬롯을 즉시 채운다.
 *
 * 복원한 슬롯은 `loading=false` 로 둔다.
 */
internal fun DalroTixViewModel.restoreSlotsFromDisk(diskCachedSlots: List<DynamicFeaturedState>) {
    // Only the slot list's size is checked, so the caller must pass at least four cached slots.
    for (idx in 0 until 4) {
        if (idx < dynamicFeaturedSlots.size) {
            dynamicFeaturedSlots[idx] = diskCachedSlots[idx].copy(isLoading = false)
        }
    }
}
