/*
 * Holds one cached global ranking score for a source, engine and provider.
 */
package com.dalrotix.app.data.ranking

data class GlobalRankingCacheEntity(
    val sourceKey: String,
    val playerEngine: String,
    val providerKey: String,
    val globalScore: Double,
    val confidence: Double,
    val attemptsTotal: Int,
    val fetchedAtMs: Long
)
