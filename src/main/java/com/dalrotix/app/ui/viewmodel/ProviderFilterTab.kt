package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.model.StreamOriginType

/**
 * One provider tab over the stream list: the all-providers tab has no origin type.
 */
data class ProviderFilterTab(
    val id: String,
    val label: String,
    val streamCount: Int,
    val originType: StreamOriginType? = null
)
