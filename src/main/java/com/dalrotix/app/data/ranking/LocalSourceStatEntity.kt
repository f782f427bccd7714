/*
 * Holds an immutable per-source record of attempt, open-success and failure counts, recent and
 * long scores, a computed score with confidence, and millisecond timestamps; copy() yields updated
 * versions.
 */
package com.dalrotix.app.data.ranking

data class LocalSourceStatEntity(
    val sourceKey: String,
    val playerEngine: String,
    val providerKey: String,
    val isShareable: Boolean,
    val attemptsTotal: Int,
    val openSuccessTotal: Int,
    val failInitTotal: Int,
    val failMidTotal: Int,
    val emaRecentScore: Double,
    val emaLongScore: Double,
    val nEff: Double,
    val computedScore: Double,
    val confidence: Double,
    val lastAttemptAtMs: Long,
    val lastUpdatedAtMs: Long
)
