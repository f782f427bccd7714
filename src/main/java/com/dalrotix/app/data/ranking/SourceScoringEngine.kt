package com.dalrotix.app.data.ranking

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Motore di calcolo dei punteggi ibridi.
 * Decadimento temporale esponenziale e media pesata bayesiana fra statistiche locali e globali.
 */
object SourceScoringEngine {
    // Parametri Bayesiani di rilievo
    const val K_LOCAL = 5.0      // Peso di credibilità iniziale locale
    const val K_GLOBAL = 15.0    // Peso di confidenza iniziale globale

    // Decadenza temporale giornaliera (Lambda esponenziale in giorni)
    private const val LAMBDA_RECENT_PER_DAY = 0.34657 // half-life ~ 48 ore
    /**
     * Both rates are ln 2 divided by the half-life: 0.34657 ≈ 0.693/2 days and 0.0330 ≈ 0.693/21
     * days.
     */
    private const val LAMBDA_LONG_PER_DAY = 0.0330    // half-life ~ 21 giorni

    // Punteggio neutro/iniziale
    const val NEUTRAL_SCORE = 50.0

    private const val MS_PER_DAY = 24.0 * 60.0 * 60.0 * 1000.0

    /**
     * Calcola il punteggio di un tentativo (0..100).
     */
    fun computeAttemptScore(input: AttemptOutcomeInput): Double {
        val watchSec = input.effectiveWatchSec.coerceIn(0, 21600) // cap di 6 ore di sicurezza
        val startupMs = input.startupMs.coerceIn(100L, 25000L)
        val bufCount = input.bufferingCount.coerceIn(0, 30)
        val bufTotalMs = input.bufferingTotalMs.coerceIn(0L, 600000L)

        return when (input.outcome) {
            TelemetryOutcome.FAIL_INIT -> {
                // Errore in fase iniziale: punteggio zero
                0.0
            }
            TelemetryOutcome.TIMEOUT -> {
                // Timeout: punteggio zero
                0.0
            }
            TelemetryOutcome.FAIL_MID -> {
                // Crash a metà: piccola capacità d'esecuzione di base
                val watchCapped = min(1.0, watchSec / 600.0) // 10 minuti per saturare bonus
                val baseBonus = 20.0
                watchCapped * baseBonus
            }
            // USER_ABORT is scored like SUCCESS. Startup gives the full 25 bonus at 800 ms or less
            // and none at 8800 ms or more. The caps 65 + 20 + 15 add up to 100.
            TelemetryOutcome.SUCCESS,
            TelemetryOutcome.USER_ABORT -> {
                // 1. Score di avvio (Max 65: 40 base + 25 in base al tempo di avvio)
                val startupScore = 40.0 + 25.0 * (1.0 - (startupMs - 800.0) / 8000.0).coerceIn(0.0, 1.0)

                // 2. Score di affidabilità di buffering (Max 20, se watch > 5s)
                val bufferingScore = if (watchSec > 5.0) {
                    // The watchSec > 5 check keeps this denominator above zero.
                    val bufRatio = bufTotalMs / (watchSec * 1000.0)
                    // Two penalties. Stall time costs 6× its share of watch time, and each stall
                    // costs 0.12 per 10 minutes watched. The floor of 0.2 makes every stall in a
                    // session under 2 minutes cost 0.6. Example: 600 s watched, 6000 ms stalled, 2
                    // stalls gives 1 − 0.06 − 0.24 = 0.70, so 14 points.
                    val affidReliability = (1.0 - (bufRatio * 6.0) - ((bufCount / max(0.2, watchSec / 600.0)) * 0.12)).coerceIn(0.0, 1.0)
                    affidReliability * 20.0
                } else {
                    12.0 // Basso, non abbastanza campionamento per certificare stabilità
                }

                // 3. Score di visualizzazione continua (Max 15 - defloor a 0 nei rage-quit manuale)
                val playbackScore = if (input.manualQuickSwitch) {
                    0.0
                } else {
                    // The 0.2 floor still gives 3 points when nothing was watched.
                    val watchRatio = (watchSec.toDouble() / 300.0).coerceIn(0.2, 1.0) // Full visualizzazione a 5 minuti
                    15.0 * watchRatio
                }

                (startupScore + bufferingScore + playbackScore).coerceIn(0.0, 100.0)
            }
        }
    }

    /**
     * Applica il decadimento temporale a una statistica locale.
     * Restituisce (punteggio locale, confidenza locale, nEff decaduto).
     */
    fun evaluateDecayedLocal(
        emaRecentScore: Double,
        emaLongScore: Double,
        nEff: Double,
        lastAttemptAtMs: Long,
        nowMs: Long = System.currentTimeMillis()
    ): Triple<Double, Double, Double> {
        // A clock that moves backwards gives zero elapsed days, so there is no growth instead of
        // decay. Dividing by a Double keeps fractional days.
        val daysDelta = ((nowMs - lastAttemptAtMs).coerceAtLeast(0L) / MS_PER_DAY)
        val decayRecent = exp(-LAMBDA_RECENT_PER_DAY * daysDelta)
        val decayLong = exp(-LAMBDA_LONG_PER_DAY * daysDelta)

        // Decadimento sicuro di nEff
        val nEffDecayed = nEff * decayLong

        // Calcolo medie ponderate con smoothing esponenziale
        val recentAfterDecay = NEUTRAL_SCORE + ((emaRecentScore - NEUTRAL_SCORE) * decayRecent)
        // Decay pulls the EMA toward NEUTRAL_SCORE, not toward zero. Example: recent 90 after 2
        // days becomes 50 + 40 × 0.5 = 70.
        val longAfterDecay = NEUTRAL_SCORE + ((emaLongScore - NEUTRAL_SCORE) * decayLong)

        // Fusione del punteggio locale
        val localMeanUnderNeutral = recentAfterDecay * 0.6 + longAfterDecay * 0.4

        // Confidenza bayesiana locale
        val localConf = nEffDecayed / (K_LOCAL + nEffDecayed)

        // Punteggio finale dello strato locale puro
        val localScore = NEUTRAL_SCORE * (1.0 - localConf) + localMeanUnderNeutral * localConf

        return Triple(localScore, localConf, nEffDecayed)
    }

    /**
     * Aggiorna la riga statistica locale con l'esito di un tentativo.
     */
    fun updateLocalStat(
        prev: LocalSourceStatEntity?,
        input: AttemptOutcomeInput,
        nowMs: Long = System.currentTimeMillis()
    ): LocalSourceStatEntity {
        val score = computeAttemptScore(input)
        val openSuccess = if (input.outcome == TelemetryOutcome.SUCCESS) 1 else 0
        // A timeout is counted as an init failure.
        val failInit = if (input.outcome == TelemetryOutcome.FAIL_INIT || input.outcome == TelemetryOutcome.TIMEOUT) 1 else 0
        val failMid = if (input.outcome == TelemetryOutcome.FAIL_MID) 1 else 0

        if (prev == null) {
            // With nEff 1 and no decay, confidence is 1/(1+K_LOCAL) = 1/6, and 41.67 is
            // NEUTRAL_SCORE × 5/6, so the first row matches the general blend below.
            return LocalSourceStatEntity(
                sourceKey = input.sourceKey,
                playerEngine = input.playerEngine.wireName,
                providerKey = input.providerKey,
                isShareable = input.isShareable,
                attemptsTotal = 1,
                openSuccessTotal = openSuccess,
                failInitTotal = failInit,
                failMidTotal = failMid,
                emaRecentScore = score,
                emaLongScore = score,
                nEff = 1.0,
                computedScore = (1.0 / 6.0) * score + 41.66666666666667, // Media a credito di 1 (1/(1+5))
                confidence = 1.0 / 6.0,
                lastAttemptAtMs = nowMs,
                lastUpdatedAtMs = nowMs
            )
        }

        // 1. Applica il decadimento esponenziale istantaneo sulle EMA correnti a causa del tempo trascorso
        val daysDelta = ((nowMs - prev.lastAttemptAtMs).coerceAtLeast(0L) / MS_PER_DAY)
        val decayRecent = exp(-LAMBDA_RECENT_PER_DAY * daysDelta)
        val decayLong = exp(-LAMBDA_LONG_PER_DAY * daysDelta)

        val recentDecayedUnderNeutral = (prev.emaRecentScore - NEUTRAL_SCORE) * decayRecent + NEUTRAL_SCORE
        val longDecayedUnderNeutral = (prev.emaLongScore - NEUTRAL_SCORE) * decayLong + NEUTRAL_SCORE

        // 2. Media mobile esponenziale (smoothing EMA: alpha 0.35 veloce, beta 0.12 lento)
        val newEmaRecent = 0.65 * recentDecayedUnderNeutral + 0.35 * score
        // Decay runs before the new sample is folded in, so a stale history weighs less against a
        // fresh attempt.
        val newEmaLong = 0.88 * longDecayedUnderNeutral + 0.12 * score

        // 3. Decadimento della densità campionaria (saturata a max 300 campioni effettivi)
        val newNEff = min(300.0, prev.nEff * decayLong + 1.0)

        // With nEff capped at 300, local confidence never exceeds 300/305 ≈ 0.984.
        val localConf = newNEff / (newNEff + K_LOCAL)

        // 4. Calcolo punteggio locale bilanciato (60% recente, 40% lungo), attratto verso il neutro
        val localMeanUnderNeutral = newEmaRecent * 0.6 + newEmaLong * 0.4
        val localScore = NEUTRAL_SCORE * (1.0 - localConf) + localMeanUnderNeutral * localConf

        // copy keeps sourceKey and playerEngine from the existing row.
        return prev.copy(
            providerKey = input.providerKey,
            isShareable = input.isShareable,
            attemptsTotal = prev.attemptsTotal + 1,
            openSuccessTotal = prev.openSuccessTotal + openSuccess,
            failInitTotal = prev.failInitTotal + failInit,
            failMidTotal = prev.failMidTotal + failMid,
            emaRecentScore = newEmaRecent,
            emaLongScore = newEmaLong,
            nEff = newNEff,
            computedScore = localScore,
            confidence = localConf,
            lastAttemptAtMs = nowMs,
            lastUpdatedAtMs = nowMs
        )
    }

    /**
     * Classifica il Badge del candidato in base a punteggio e density score (confidenza minima 12%).
     */
    fun classifyBadge(score: Double, confidence: Double, attemptsTotal: Int): SmartSourceBadge {
        // A single local attempt gives confidence 1/6 ≈ 0.167. That can reach GOOD, but
        // RECOMMENDED needs 0.35, which means about 2.7 effective samples.
        if (attemptsTotal <= 0 || confidence < 0.12) return SmartSourceBadge.NEUTRAL
        return when {
            score >= 70.0 && confidence >= 0.35 -> SmartSourceBadge.RECOMMENDED
            score <= 34.0 && confidence >= 0.30 -> SmartSourceBadge.UNSTABLE
            score >= 56.0 -> SmartSourceBadge.GOOD
            else -> SmartSourceBadge.NEUTRAL
        }
    }

    /**
     * Calcola il rank combinato fra strato Locale (con decadimento immediato) e strato Globale (cache globale).
     */
    fun computeHybridScore(
        localStat: LocalSourceStatEntity?,
        globalStat: GlobalRankingCacheEntity?,
        nowMs: Long = System.currentTimeMillis()
    ): HybridScoreResult {
        // A row with zero attempts is treated as absent.
        val hasLocal = localStat != null && localStat.attemptsTotal > 0
        val hasGlobal = globalStat != null && globalStat.attemptsTotal > 0

        if (!hasLocal && !hasGlobal) {
            return HybridScoreResult(
                score = NEUTRAL_SCORE,
                confidence = 0.0,
                badge = SmartSourceBadge.NEUTRAL,
                attemptsTotal = 0,
                hasHistory = false
            )
        }

        var sLocal = NEUTRAL_SCORE
        var cLocal = 0.0
        var nEffDecayedLocal = 0.0

        if (hasLocal && localStat != null) {
            val decayed = evaluateDecayedLocal(
                emaRecentScore = localStat.emaRecentScore,
                emaLongScore = localStat.emaLongScore,
                nEff = localStat.nEff,
                lastAttemptAtMs = localStat.lastAttemptAtMs,
                nowMs = nowMs
            )
            sLocal = decayed.first
            cLocal = decayed.second
            nEffDecayedLocal = decayed.third
        }

        val sGlob = globalStat?.globalScore ?: NEUTRAL_SCORE
        val cGlob = globalStat?.confidence ?: 0.0

        val (finalScore, finalConf) = if (hasLocal && hasGlobal) {
            // Local weight grows with decayed samples and caps at 0.7 from 4 onward, so global
            // always keeps at least 30%. Example: nEff 2 gives wLocal 0.35.
            val wLocal = min(1.0, nEffDecayedLocal / 4.0) * 0.7
            val wGlobal = 1.0 - wLocal
            val mixedScore = (sLocal * wLocal) + (sGlob * wGlobal)
            // The max keeps the blended confidence from falling below the local one when the
            // global confidence is weaker.
            val mixedConf = max(cLocal, (cLocal * wLocal) + (cGlob * wGlobal))
            Pair(mixedScore, mixedConf)
        } else if (hasLocal) {
            Pair(sLocal, cLocal)
        } else {
            Pair(sGlob, cGlob)
        }

        val totalAttempts = (if (localStat != null) localStat.attemptsTotal else 0) +
                            (if (globalStat != null) globalStat.attemptsTotal else 0)

        // Only the reported values are rounded, to 0.1 and 0.001. The badge is classified from the
        // unrounded values.
        return HybridScoreResult(
            score = (finalScore * 10.0).roundToInt() / 10.0,
            confidence = (finalConf * 1000.0).roundToInt() / 1000.0,
            badge = classifyBadge(finalScore, finalConf, totalAttempts),
            attemptsTotal = totalAttempts,
            hasHistory = true
        )
    }
}
