/*
 * Supplies built-in starting statistics for a few known providers and turns them into local stat
 * rows. A provider key is trimmed, lowercased and folded through alias rules into a canonical key,
 * which is then looked up in a read-only table; blank and private keys get no baseline. A caller
 * passes a found baseline, with a source key and engine, to toSeededLocalEntity, which builds a
 * LocalSourceStatEntity stamped with the current time. The object keeps no mutable state.
 */
package com.dalrotix.app.data.ranking

object InitialRankingSeed {
    /**
     * Seven entries with scores from 76.5 down to 24.0. All keys are lowercase, so they match the
     * lowercased output of normalizeProviderAlias. No alias rule targets builtin:saimo_vod, so
     * only input that already reads builtin:saimo_vod after trimming and lowercasing reaches it.
     */
    private val PROVIDER_BASELINES = mapOf(
        "addon:fenyx" to InitialAndroidBaseline(
            score = 76.5,
            confidence = 0.38,
            attemptsTotal = 3,
            openSuccessTotal = 3,
            failInitTotal = 0,
            nEff = 2.8,
            benchmarkSummary = "3/3 filmes/series MP4 rapidos (330-1014ms)",
        ),
        "builtin:saimo_vod" to InitialAndroidBaseline(
            score = 75.0,
            confidence = 0.38,
            attemptsTotal = 4,
            openSuccessTotal = 3,
            failInitTotal = 1,
            nEff = 2.8,
            benchmarkSummary = "HLS + HTTP MP4 direto nativo LibVLC (497-700ms)",
        ),
        "builtin:reidoscanais" to InitialAndroidBaseline(
            score = 74.0,
            confidence = 0.35,
            attemptsTotal = 3,
            openSuccessTotal = 3,
            failInitTotal = 0,
            nEff = 2.8,
            benchmarkSummary = "TV ao vivo HLS rapida (258-326ms)",
        ),
        "builtin:myembed" to InitialAndroidBaseline(
            score = 68.0,
            confidence = 0.30,
            attemptsTotal = 3,
            openSuccessTotal = 3,
            failInitTotal = 0,
            nEff = 2.4,
            benchmarkSummary = "5/5 disponiveis na origem",
        ),
        "addon:froststream" to InitialAndroidBaseline(
            score = 57.5,
            confidence = 0.30,
            attemptsTotal = 3,
            openSuccessTotal = 2,
            failInitTotal = 1,
            nEff = 2.4,
            benchmarkSummary = "MP4 funcional no LibVLC, busca lenta (7.4-10.6s)",
        ),
        "addon:frostview_tv" to InitialAndroidBaseline(
            score = 26.0,
            confidence = 0.32,
            attemptsTotal = 3,
            openSuccessTotal = 0,
            failInitTotal = 3,
            nEff = 2.4,
            benchmarkSummary = "Manifest offline no benchmark (fetch failed)",
        ),
        "addon:fenix_tv" to InitialAndroidBaseline(
            score = 24.0,
            confidence = 0.32,
            attemptsTotal = 3,
            openSuccessTotal = 0,
            failInitTotal = 3,
            nEff = 2.4,
            benchmarkSummary = "Manifest offline no benchmark (fetch failed)",
        ),
    )

    // Maps known provider aliases to the keys used in PROVIDER_BASELINES; private providers map to "".
    private fun normalizeProviderAlias(providerKey: String?): String {
        // A null key becomes an empty string, and " Addon:FenixFlix " becomes "addon:fenixflix"
        // before matching.
        val k = (providerKey ?: "").trim().lowercase()
        // Branches are tried top to bottom and the first match wins; each test except the exact
        // one is a substring check.
        return when {
            k.isBlank() || k.startsWith("private:") -> ""
            k.contains("fenixflix") -> "addon:fenyx"
            k.contains("froststream") -> "addon:froststream"
            k.contains("frostview") -> "addon:frostview_tv"
            // The exact comparison is needed because "addon:fenix_tv" does not contain "fenixtv",
            // so the substring test alone would miss it.
            k.contains("fenixtv") || k == "addon:fenix_tv" -> "addon:fenix_tv"
            // Both spellings fold onto the same live TV entry.
            k.contains("canais-saimo") || k.contains("reidoscanais") -> "builtin:reidoscanais"
            else -> k
        }
    }

    /**
     * Returns null when the key has no known baseline.
     */
    fun getBaselineForProvider(providerKey: String?): InitialAndroidBaseline? {
        val canonical = normalizeProviderAlias(providerKey)
        // This covers null, whitespace-only and private: keys, which never reach the table.
        if (canonical.isBlank()) return null
        // Unknown keys pass through normalization unchanged and miss the map, so they also yield
        // null.
        return PROVIDER_BASELINES[canonical]
    }

    /**
     * Counts are copied from the baseline and mid-playback failures start at zero. emaRecentScore,
     * emaLongScore and computedScore all equal the score, for example 76.5 for addon:fenyx.
     */
    fun toSeededLocalEntity(
        sourceKey: String,
        providerKey: String,
        engine: PlayerEngineType,
        baseline: InitialAndroidBaseline,
        nowMs: Long = System.currentTimeMillis(),
    ): LocalSourceStatEntity = LocalSourceStatEntity(
        sourceKey = sourceKey,
        playerEngine = engine.wireName,
        providerKey = providerKey,
        isShareable = !providerKey.startsWith("private:"),
        attemptsTotal = baseline.attemptsTotal,
        openSuccessTotal = baseline.openSuccessTotal,
        failInitTotal = baseline.failInitTotal,
        failMidTotal = 0,
        emaRecentScore = baseline.score,
        emaLongScore = baseline.score,
        nEff = baseline.nEff,
        computedScore = baseline.score,
        confidence = baseline.confidence,
        lastAttemptAtMs = nowMs,
        lastUpdatedAtMs = nowMs,
    )
}
