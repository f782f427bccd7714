package com.dalrotix.app.data.ranking

/** Telemetry event held locally until it can be sent. */
data class TelemetryOutboxEntity(
    val eventId: String,
    val sourceKey: String,
    val providerKey: String,
    val platform: String,
    val playerEngine: String,
    val deviceClass: String,
    val outcome: String,
    val startupMs: Int,
    val effectiveWatchSec: Int,
    val bufferingCount: Int,
    val bufferingTotalMs: Int,
    val manualQuickSwitch: Boolean,
    val createdAtMs: Long,
    val retryCount: Int = 0,
)
