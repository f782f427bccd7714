/*
 * Holds one provider's fixed starting numbers, which InitialRankingSeed copies into a seeded stat
 * row.
 */
package com.dalrotix.app.data.ranking

data class InitialAndroidBaseline(
    val score: Double,
    val confidence: Double,
    val attemptsTotal: Int,
    val openSuccessTotal: Int,
    val failInitTotal: Int,
    val nEff: Double,
    val benchmarkSummary: String,
)
