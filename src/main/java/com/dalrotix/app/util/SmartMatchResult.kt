/*
 * Bundles a match verdict with its total score, component scores and reason.
 */
package com.dalrotix.app.util

data class SmartMatchResult(
    val isMatch: Boolean,
    val score: Int,
    val textSimilarity: Double,
    val textScore: Int,
    val yearScore: Int,
    val genreScore: Int,
    val reason: String
)
