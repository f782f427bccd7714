/*
 * Gathers raw links for episode (sNum, eNum) from the Dorama catalog and from per-letter indexes
 * and their chunks, appending them to rawCandidates. The Dorama text and every letter index are
 * fetched concurrently at the start. The Dorama is parsed first, then the indexes pick chunk ids
 * whose texts are fetched concurrently and parsed. Every link goes through addCandidate, so the
 * caller's seenRawKeys drops repeats across both sources, and Dorama links come first.
 */
package com.dalrotix.app.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.math.abs

/**
 * Coleta os candidatos do episódio (sNum, eNum):
 *   1a) Dorama global → blocos que casam por tmdbId ou título
 *   1b) Índices por letra → chunks que casam por título e ano
 */
internal suspend fun CoroutineScope.collectMatchedStreams(
    lettersToCheck: List<String>,
    tmdbId: Int?,
    normTitle: String,
    normOriginal: String,
    sNum: Int,
    eNum: Int,
    targetYearInt: Int?,
    bases: List<String>,
    seenRawKeys: HashSet<String>,
    rawCandidates: MutableList<SaimoVodProvider.RawCandidate>
) {
    // Em paralelo: Dorama global + fetch de todos os índices por letra
    val doramaDeferred = async { doramaText() }
    // These are started before the Dorama is awaited, so the index fetches overlap it.
    val indexDeferreds = lettersToCheck.map { letter -> async { indexText(letter) } }

    // 1a) Parse do Dorama global
    doramaDeferred.await()?.takeIf { it.isNotBlank() }?.let { dorama ->
        val tmdbIdStr = tmdbId?.takeIf { it > 0 }?.toString()
        // This starts false, so lines before the first "@" header are skipped, and each header
        // decides for the lines that follow it.
        var matchedBlock = false
        for (line in dorama.lineSequence()) {
            val t = line.trim()
            if (t.isEmpty()) continue
            if (t.startsWith("@")) {
                val partsB = t.substring(1).split(*charArrayOf())
                val title = SaimoVodProvider.stripYearFromTitle(partsB.getOrNull(0) ?: "").first
                val tid = partsB.getOrNull(2)?.trim()
                val normBlock = SaimoVodProvider.normalizeForMatch(title)
                // A block matches on tmdbId only when a positive id was given, else on its
                // normalized title; normTitle and normOriginal must be normalized the same way to
                // match.
                matchedBlock = (tmdbIdStr != null && tid == tmdbIdStr) ||
                               (normBlock.isNotBlank() &&
                                (normBlock == normTitle || normBlock == normOriginal))
                continue
            }
            if (!matchedBlock) continue
            val parts = t.split(*charArrayOf())
            // An episode line needs four parts: season, episode, an extra field and
            // comma-separated links. A non-numeric season or episode reads as -1.
            if (parts.size < 4) continue
            val season = parts[0].toIntOrNull() ?: -1
            val episode = parts[1].toIntOrNull() ?: -1
            val rawExtra = if (parts[2].trim().equals("", ignoreCase = true)) "" else ""
            if (season != sNum || episode != eNum) continue
            for (raw in parts[3].split(',')) {
                addCandidate(bases, seenRawKeys, rawCandidates, raw, rawExtra)
            }
        }
    }

    // 1b) Parse de todos os índices + dedup de chunks
    val seenChunkKeys = mutableListOf<Pair<String, String>>()
    for ((letter, index) in indexDeferreds.awaitAll()) {
        if (index.isNullOrBlank()) continue
        for (line in index.lineSequence()) {
            val t = line.trim()
            if (t.isEmpty()) continue
            val parts = t.split(*charArrayOf())
            if (parts.size < 3) continue
            val (filmTitle, yearInTitle) = SaimoVodProvider.stripYearFromTitle(parts[0])
            var year: Int? = yearInTitle
            // A numeric second part overrides any year taken from the title.
            parts[1].toIntOrNull()?.let { year = it }
            val chunkId = parts[2].trim()
            val normFilm = SaimoVodProvider.normalizeForMatch(filmTitle)
            if (normFilm.isBlank()) continue
            if (normFilm != normTitle && normFilm != normOriginal) continue
            // The year filter applies only when both years are known and allows two years either
            // way: target 2020 keeps 2018 to 2022 and drops 2023.
            if (targetYearInt != null && year != null && abs(targetYearInt - year!!) > 2) continue
            if (chunkId.isBlank()) continue
            // The key pairs letter with chunk id, so a repeated id within one letter is fetched
            // once.
            val key = letter to chunkId
            if (!seenChunkKeys.contains(key)) seenChunkKeys.add(key)
        }
    }

    // Fetch de todos os chunks em paralelo
    val chunkTexts = seenChunkKeys.map { (letter, chunkId) ->
        async { chunkText(letter, chunkId) }
    }.awaitAll()

    // Chunks are scanned in first-seen key order, which fixes the order of the links they add.
    for (chunk in chunkTexts) {
        if (chunk.isNullOrBlank()) continue
        var matchedFilm = false
        for (line in chunk.lineSequence()) {
            val t = line.trim()
            if (t.isEmpty()) continue
            if (t.startsWith("@")) {
                val partsB = t.substring(1).split(*charArrayOf())
                val filmTitle = SaimoVodProvider.stripYearFromTitle(partsB.getOrNull(0) ?: "").first
                val normFilm = SaimoVodProvider.normalizeForMatch(filmTitle)
                // Chunk headers match by title only, with no tmdbId or year check.
                matchedFilm = normFilm.isNotBlank() &&
                              (normFilm == normTitle || normFilm == normOriginal)
                continue
            }
            if (!matchedFilm) continue
            val parts = t.split(*charArrayOf())
            if (parts.size < 4) continue
            val season = parts[0].toIntOrNull() ?: -1
            val episode = parts[1].toIntOrNull() ?: -1
            val rawExtra = if (parts[2].trim().equals("", ignoreCase = true)) "" else ""
            if (season != sNum || episode != eNum) continue
            for (raw in parts[3].split(',')) {
                addCandidate(bases, seenRawKeys, rawCandidates, raw, rawExtra)
            }
        }
    }
}

/**
 * Adds a catalog link once per audio version, with its shorthand ("3:abc") expanded against
 * [bases]; blank links are dropped.
 */
internal fun addCandidate(
    bases: List<String>,
    seenRawKeys: HashSet<String>,
    rawCandidates: MutableList<SaimoVodProvider.RawCandidate>,
    rawUrl: String,
    version: String
) {
    val url = SaimoVodProvider.expandShorthandUrl(rawUrl, bases)
    if (url.isBlank()) return
    // The key joins version and expanded URL, keeping one link per audio version across all calls
    // sharing the set.
    if (seenRawKeys.add("$version:$url")) rawCandidates.add(SaimoVodProvider.RawCandidate(url, version))
}
