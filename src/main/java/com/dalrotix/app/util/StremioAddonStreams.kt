/*
 * Queries a Stremio addon's stream endpoint for one movie or episode and turns the JSON "streams"
 * array into StreamSource entries. The addon URL is first reduced to a base URL. Capabilities from
 * StreamResolver.getAddonCapabilities then decide whether the addon is skipped and which ID forms
 * are tried. Candidate (type, id, episode-suffix) triples are requested in order until one yields
 * at least one stream. Each stream's direct URL, or a magnet link built from its infoHash and
 * trackers, goes through attachStreamHeadersIfNeeded, is deduplicated by the part before "|", and
 * is labelled with a quality badge and a format.
 */
package com.dalrotix.app.util

import android.util.Log
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale

/**
 * Resolução de um addon Stremio (`/stream/movie|series/<videoId>.json`).
 *
 * Cada URL obtido de um addon passa por [StreamResolver.attachStreamHeadersIfNeeded] antes de ser
 * devolvido como [StreamSource].
 */

internal suspend fun StreamResolver.resolveStreamsFromStremioAddon(
        addonUrl: String,
        addonName: String,
        customStremioId: String?,
        isOriginAddon: Boolean,
        isTv: Boolean,
        customStremioType: String?,
        isCustomEpisodeVideoId: Boolean,
        imdbId: String?,
        numericTmdbId: Int?,
        seasonNum: Int?,
        episodeNum: Int?,
        title: String?
    ): List<StreamSource> {
        // out collects results across candidates, but the loop stops after the first candidate
        // that adds anything; seenUrls deduplicates across the whole call.
        val out = mutableListOf<StreamSource>()
        val seenUrls = mutableSetOf<String>()

        val baseUrl =
                addonUrl
                        .trim()
                        .replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                        .substringBefore("?")
                        .replace(Regex("/manifest\\.json$", RegexOption.IGNORE_CASE), "")
                        .replace(Regex("manifest\\.json$", RegexOption.IGNORE_CASE), "")
                        .trimEnd('/')
        // A URL that normalises to nothing is rejected before any capability lookup or request.
        if (baseUrl.isBlank()) return emptyList()

        // Capabilities are fetched even when they are bypassed, because the IMDb and TMDB
        // candidates below still depend on them.
        val capabilities = StreamResolver.getAddonCapabilities(baseUrl, addonName)

        // Bypass de capabilities para IDs customizados em addons de origem
        val hasCustom = !customStremioId.isNullOrBlank()
        // A custom ID skips the type check only on an origin addon; on any other addon it stays
        // subject to the check.
        val bypassCapabilities = hasCustom && isOriginAddon

        if (!bypassCapabilities) {
            // A non-blank customStremioType also disables this check, for series as well as for
            // movies.
            if (isTv && !capabilities.supportsSeries && customStremioType.isNullOrBlank()) {
                Log.d("StreamResolver", "Skipping $addonName: does not support series")
                return emptyList()
            }
            if (!isTv && !capabilities.supportsMovie && customStremioType.isNullOrBlank()) {
                Log.d("StreamResolver", "Skipping $addonName: does not support movies")
                return emptyList()
            }
        }

        // Each triple is (Stremio type, id, whether to append ":season:episode"); list order is
        // request order.
        val candidates = mutableListOf<Triple<String, String, Boolean>>()

        if (hasCustom) {
            val customId = customStremioId!!.trim()
            // Se o tipo foi especificado (ex: movie/series), usa-o em vez de inferir pelo isTv.
            val resolvedType =
                    customStremioType?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotBlank() }
                            ?: if (isTv) "series" else "movie"
            if (isCustomEpisodeVideoId) {
                // O videoId já é completo: usar diretamente sem acrescentar :season:episode
                candidates.add(Triple(resolvedType, customId, false))
                // When the custom type is, for example, "movie" but the title is a series, the
                // same ID is retried as "series".
                if (resolvedType != "series" && isTv)
                        candidates.add(Triple("series", customId, false))
            } else {
                if (isTv) {
                    // Series custom ID: tenta primeiro <id>:season:episode, depois só o ID base
                    candidates.add(Triple(resolvedType, customId, true))
                    candidates.add(Triple(resolvedType, customId, false))
                } else {
                    // Movie custom ID: sem sufixo de episódio
                    candidates.add(Triple(resolvedType, customId, false))
                }
            }
        }

        // Only IDs with a "tt" prefix are sent as IMDb IDs, and for series they carry the episode
        // suffix.
        if (capabilities.supportsImdb &&
                        !imdbId.isNullOrBlank() &&
                        imdbId.startsWith("tt", ignoreCase = true)
        ) {
            candidates.add(Triple(if (isTv) "series" else "movie", imdbId.trim(), isTv))
        }
        if (capabilities.supportsTmdb && numericTmdbId != null && numericTmdbId > 0) {
            candidates.add(Triple(if (isTv) "series" else "movie", "tmdb:$numericTmdbId", isTv))
        } else if (candidates.isEmpty() && numericTmdbId != null && numericTmdbId > 0) {
            // Último recurso sem outros candidatos: tenta "tmdb:ID" e o ID numérico simples
            candidates.add(Triple(if (isTv) "series" else "movie", "tmdb:$numericTmdbId", isTv))
            candidates.add(Triple(if (isTv) "series" else "movie", numericTmdbId.toString(), isTv))
        }

        for ((stremioType, stremioId, useEpisodeSuffix) in candidates) {
            // URLEncoder turns ':' into "%3A"; restoring it keeps Stremio IDs such as "tmdb:42"
            // readable by the addon.
            val encodedId = URLEncoder.encode(stremioId, "UTF-8").replace("%3A", ":")
            val url =
                    if (useEpisodeSuffix) {
                        // A missing season or episode defaults to 1, so an IMDb series request
                        // becomes e.g. "tt123:1:1.json".
                        val s = seasonNum ?: 1
                        val e = episodeNum ?: 1
                        "$baseUrl/stream/$stremioType/$encodedId:$s:$e.json"
                    } else {
                        "$baseUrl/stream/$stremioType/$encodedId.json"
                    }
            // A null or blank body moves straight on to the next candidate.
            val body = StreamResolver.fetchHttpText(url, 24000, 6000)
            if (body.isNullOrBlank()) continue
            try {
                // A response without a "streams" array also moves to the next candidate; this
                // continue applies to the candidate loop.
                val arr = JSONObject(body).optJSONArray("streams") ?: continue
                for (i in 0 until arr.length()) {
                    val s = arr.optJSONObject(i) ?: continue
                    val rawName = optTrimmedOrNull(s, "name")
                    // A name that is only a quality tag gets the addon name prepended, e.g.
                    // "1080p" becomes "Addon\n1080p"; a missing name falls back to addonName.
                    val streamName =
                            if (rawName == null) addonName
                            else if (rawName.matches(Regex("^(4K|2160p|1080p|720p|480p|FHD|UHD|HD|SD)$", RegexOption.IGNORE_CASE)))
                                "$addonName\n$rawName"
                            else rawName

                    // The placeholder is 1-based, so the first stream without a title is "Opção
                    // 1".
                    val streamTitle =
                            optTrimmedOrNull(s, "title")
                                    ?: optTrimmedOrNull(s, "description")
                                    ?: title
                                    ?: "Opção ${i + 1}"

                                    // The first non-empty field among these keys wins.
                                    val directUrl =
                                    optTrimmedOrNull(s, "url")
                                            ?: optTrimmedOrNull(s, "streamUrl")
                                            ?: optTrimmedOrNull(s, "externalUrl")
                                            ?: optTrimmedOrNull(s, "link")
                                            ?: optTrimmedOrNull(s, "file")
                                    val infoHash = optTrimmedOrNull(s, "infoHash")
                            
                                    // A direct URL takes priority over an infoHash; with neither,
                                    // rawUrl is "" and the stream is dropped at the blank check
                                    // below.
                                    val rawUrl = when {
                                        !directUrl.isNullOrBlank() -> directUrl
                                        !infoHash.isNullOrBlank() -> {
                                            // Se for um torrent, constrói um magnet link para o player
                                            val name = (streamTitle.lineSequence().firstOrNull() ?: streamName)
                                            val encodedName = java.net.URLEncoder.encode(name, "UTF-8")
                                            
                                            // Tenta extrair trackers do objecto "sources" (padrão Stremio)
                                            val trackers = buildString {
                                                val sources = s.optJSONArray("sources")
                                                if (sources != null) {
                                                    for (j in 0 until sources.length()) {
                                                        val src = sources.optString(j, "").trim()
                                                        if (src.startsWith("tracker:", ignoreCase = true)) {
                                                            val tUrl = src.substringAfter(":")
                                                            if (tUrl.isNotBlank()) {
                                                                append("&tr=").append(java.net.URLEncoder.encode(tUrl, "UTF-8"))
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            "magnet:?xt=urn:btih:$infoHash&dn=$encodedName$trackers"
                                        }
                                        else -> ""
                                    }
                    // O URL final leva os headers do stream; a deduplicação usa só a parte antes de "|".
                    val urlWithHeaders = StreamResolver.attachStreamHeadersIfNeeded(rawUrl, s)
                    // Everything after "|" is header data, so two entries that differ only in
                    // headers count as duplicates.
                    val streamUrl = urlWithHeaders.substringBefore("|").trim()
                    // seenUrls.add returns false for a URL already seen, which skips it.
                    if (streamUrl.isBlank() || !seenUrls.add(streamUrl)) continue

                    val fullText = "$streamName $streamTitle"
                    // The badge is derived from the name plus title text together with the
                    // stream's own "quality" field.
                    val quality =
                            StreamResolver.extractQualityBadge(
                                    fullText,
                                    s.optString("quality", "")
                            )
                    val urlLower = streamUrl.lowercase(Locale.ROOT)

                    val format =
                            when {
                                urlLower.startsWith("magnet:") -> "magnet"
                                urlLower.contains(".m3u8") ||
                                        urlLower.contains("/cdn/hls/") ||
                                        urlLower.substringBefore("?").endsWith(".txt") -> "hls"
                                urlLower.contains(".mkv") -> "mkv"
                                else -> "mp4"
                            }

                    out.add(
                            StreamSource(
                                    id = "stremio_${stremioId}_${out.size}",
                                    tmdbId = numericTmdbId?.toString() ?: imdbId,
                                    title = streamTitle,
                                    type = if (isTv) "series" else "movie",
                                    streamUrl = urlWithHeaders,
                                    quality = quality,
                                    format = format,
                                    name = streamName,
                                    details = streamTitle
                            )
                    )
                }
                // A candidate whose streams were all filtered out or duplicated does not stop the
                // loop.
                if (out.isNotEmpty()) break
            } catch (e: Exception) {
                // Streams added before the exception stay in out, and the next candidate is still
                // tried.
                Log.w(
                        "StreamResolver",
                        "Error parsing Stremio response for $addonName ($stremioId): ${e.message}"
                )
            }
        }
        // The list is empty when there are no candidates or none of them produced a usable stream.
        return out
    }

/**
 * The literal text "null" is treated the same as a missing or blank field.
 */
private fun optTrimmedOrNull(obj: JSONObject, key: String): String? =
    obj.optString(key, "").trim().takeIf { it.isNotEmpty() && it != "null" }
