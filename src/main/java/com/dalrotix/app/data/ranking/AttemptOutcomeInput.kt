/*
 * Holds what was measured about one playback attempt, keeping its identifying keys and its timing,
 * buffering and outcome figures in one immutable value.
 */
package com.dalrotix.app.data.ranking

data class AttemptOutcomeInput(
    val eventId: String,
    val sourceKey: String,
    val providerKey: String,
    val playerEngine: PlayerEngineType,
    val isShareable: Boolean,
    val outcome: TelemetryOutcome,
    val startupMs: Long,
    val effectiveWatchSec: Int,
    val bufferingCount: Int,
    val bufferingTotalMs: Long,
    val manualQuickSwitch: Boolean
)
