/*
 * Carries one computed score with its confidence, badge and history details.
 */
package com.dalrotix.app.data.ranking

data class HybridScoreResult(
    val score: Double,
    val confidence: Double,
    val badge: SmartSourceBadge,
    val attemptsTotal: Int,
    val hasHistory: Boolean
)
