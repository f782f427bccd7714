/*
 * Finds playable streams for a movie or series episode by gathering raw candidate URLs, resolving
 * them, and returning a deduplicated, sorted list. Candidates come from id-based endpoints when a
 * positive tmdbId is given, then from per-letter catalog text files, with movies parsed here and
 * series handed to collectMatchedStreams. Every candidate goes through addCandidate, which expands
 * shorthand URLs against the series catalog and shares the seen set with collectMatchedStreams to
 * drop duplicates. The catalog pair from findStreamsPair is loaded first because both expansion
 * and resolution depend on it.
 */
package com.dalrotix.app.data.repository

import com.dalrotix.app.data.model.MediaStreamItem
import kotlinx.coroutines.supervisorScope
import kotlin.math.abs

internal suspend fun findStreamsForMediaInternal(
    seasonNum: Int?,
    episodeNum: Int?,
    year: String?,
    title: String?,
    originalTitle: String?,
    tmdbId: Int?,
    isSeries: Boolean
): List<MediaStreamItem> {
    // A missing season or episode defaults to 1, so a series request without numbers targets
    // season 1, episode 1.
    val season = seasonNum ?: 1
    val episode = episodeNum ?: 1
    // Only the first four characters are parsed, so "2019-05-03" gives 2019. An unparsable prefix
    // gives null and turns off the year check below.
    val targetYear = year?.take(4)?.toIntOrNull()
    val normTitle = SaimoVodProvider.normalizeForMatch(title ?: "")
    val normOriginal = SaimoVodProvider.normalizeForMatch(originalTitle ?: "")
    val (resolverCatalog, seriesCatalog) = supervisorScope { findStreamsPair() }
    val rawResult = mutableListOf<SaimoVodProvider.RawCandidate>()
    val seen = HashSet<String>()

    fun addCandidate(rawUrl: String, version: String) {
        val url = SaimoVodProvider.expandShorthandUrl(rawUrl, seriesCatalog)
        if (url.isBlank()) return
        // The key joins version and expanded URL, so the same URL can be kept once as "dub" and
        // once as "leg".
        val dedupeKey = "$version:$url"
        if (seen.add(dedupeKey)) {
            rawResult.add(SaimoVodProvider.RawCandidate(url, version))
        }
    }

    // A zero or negative id counts as absent and adds no endpoint candidates.
    if (tmdbId != null && tmdbId > 0) {
        if (!isSeries) {
            addCandidate("https://saimo-tv.pages.dev/api/stream?tipo=movie&id=$tmdbId&versao=dub", "dub")
            addCandidate("https://saimo-tv.pages.dev/api/stream?tipo=movie&id=$tmdbId&versao=leg", "leg")
        } else {
            addCandidate(
                "https://saimo-tv.pages.dev/api/stream?tipo=series&id=$tmdbId&s=$season&e=$episode&versao=dub",
                "dub"
            )
            addCandidate(
                "https://saimo-tv.pages.dev/api/stream?tipo=series&id=$tmdbId&s=$season&e=$episode&versao=leg",
                "leg"
            )
        }
    }

    // originalTitle is searched only if it differs from title ignoring case. Blank titles are
    // dropped, and if both are blank no catalog file is fetched.
    val titlesToSearch = listOfNotNull(
        title?.takeIf { it.isNotBlank() },
        originalTitle?.takeIf { it.isNotBlank() && !it.equals(title, ignoreCase = true) }
    )
    // distinct keeps a letter file from being fetched twice when both titles share a letter key.
    val letters = titlesToSearch.map { SaimoVodProvider.getLetterKey(it) }.distinct()

    if (!isSeries) {
        for (letter in letters) {
            val moviesContent = SaimoVodProvider.fetchCatalogText(
                "https://filmes-saimo.pages.dev/filmes-$letter.txt",
                4000
            ) ?: continue
            // The three markers plus the endsWith check require the id to be followed by '&', ',',
            // a tab or the line end, so id=12 does not match a line holding id=123.
            val tmdbIdentifier = tmdbId?.takeIf { it > 0 }?.toString()
            val idMarker = tmdbIdentifier?.let { "id=$it&" }
            val idMarkerLast = tmdbIdentifier?.let { "id=$it," }
            val idMarkerEndTab = tmdbIdentifier?.let { "id=$it\t" }

            for (line in moviesContent.lineSequence()) {
                if (line.isBlank()) continue
                // Lines without a tab have no stream sections and are skipped.
                if (!line.contains('\t')) continue
                val parts = line.split('\t')
                val rawTitle = parts[0]
                var accepted = false

                // A line matches either by its TMDB id marker or by normalized title and close year
                if (
                    tmdbIdentifier != null && (
                        (idMarker != null && line.contains(idMarker)) ||
                            (idMarkerLast != null && line.contains(idMarkerLast)) ||
                            (idMarkerEndTab != null && line.contains(idMarkerEndTab)) ||
                            line.endsWith("id=$tmdbIdentifier")
                        )
                ) {
                    accepted = true
                } else if (normTitle.isNotBlank() || normOriginal.isNotBlank()) {
                    val (titleOnly, internalYear) = SaimoVodProvider.stripYearFromTitle(rawTitle)
                    val normTitleOnly = SaimoVodProvider.normalizeForMatch(titleOnly)
                    if (
                        normTitleOnly.isNotBlank() &&
                        (normTitleOnly == normTitle || normTitleOnly == normOriginal) &&
                        (targetYear == null || internalYear == null || abs(targetYear - internalYear) <= 1)
                    ) {
                        accepted = true
                    }
                }

                if (!accepted) continue

                // Column 0 is the title. Each later tab-separated section starting with dub= or
                // leg= holds comma-separated URLs, and any other section is ignored.
                for (i in 1 until parts.size) {
                    val section = parts[i].trim()
                    when {
                        section.startsWith("dub=") -> {
                            section.substring(4).split(',').forEach { addCandidate(it, "dub") }
                        }
                        section.startsWith("leg=") -> {
                            section.substring(4).split(',').forEach { addCandidate(it, "leg") }
                        }
                    }
                }
            }
        }
    } else {
        supervisorScope {
            collectMatchedStreams(
                lettersToCheck = letters,
                tmdbId = tmdbId,
                normTitle = normTitle,
                normOriginal = normOriginal,
                sNum = season,
                eNum = episode,
                targetYearInt = targetYear,
                bases = seriesCatalog,
                seenRawKeys = seen,
                rawCandidates = rawResult
            )
        }
    }

    // Resolution is skipped entirely when no candidate was found.
    if (rawResult.isEmpty()) return emptyList()

    val resolved = supervisorScope {
        resolveAllCandidates(
            rawCandidates = rawResult,
            title = title,
            isSeries = isSeries,
            sNum = season,
            eNum = episode,
            disabledHosts = resolverCatalog
        )
    }

    // The first item wins for each deduplicationKey, and the linked map keeps resolution order so
    // the stable sort breaks ties by that order.
    val deduped = linkedMapOf<String, MediaStreamItem>()
    for (item in resolved) {
        val key = item.deduplicationKey
        if (!deduped.containsKey(key)) deduped[key] = item
    }
    return deduped.values.sortedWith(DubbedFirstComparator(StreamUrlComparator()))
}
