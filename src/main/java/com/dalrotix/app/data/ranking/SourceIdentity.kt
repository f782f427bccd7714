package com.dalrotix.app.data.ranking

/**
 * Value describing a source and engine, and data-class equality compares all nine fields.
 */
data class SourceIdentity(
    val sourceKey: String,
    val providerKey: String,
    val playerEngine: PlayerEngineType,
    val protocol: String,
    val containerFormat: String,
    val qualityTier: String,
    val audioTier: String,
    val deliveryKind: String,
    val isShareableGlobally: Boolean
)
