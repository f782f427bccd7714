package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.DynamicFeaturedState

/**
 * enrichment 이후 시점의 슬롯 스냅샷.
 */
internal fun DalroTixViewModel.snapshotAfterEnrich(): List<DynamicFeaturedState> =
    dynamicFeaturedSlots.toList()
