package com.dalrotix.app.ui.viewmodel

/**
 * 모든 슬롯의 `loading` 플래그를 끈다. 슬롯의 나머지 값은 그대로 둔다.
 */
internal fun DalroTixViewModel.resetSlotsLoaded() {
    // Every slot is replaced with a copy, including slots no spec touched.
    for (idx in dynamicFeaturedSlots.indices) {
        dynamicFeaturedSlots[idx] = dynamicFeaturedSlots[idx].copy(isLoading = false)
    }
}
