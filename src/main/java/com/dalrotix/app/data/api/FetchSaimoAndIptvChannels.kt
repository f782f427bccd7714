/*
 * Builds the Saimo TV live channel list. It fetches four text sources, reads disabled hosts from
 * the blacklist JSON, and parses and merges the catalogue and both M3U playlists. It then filters
 * and orders each channel's sources into embed options. For each channel it keeps, it writes the
 * embeds into ReiDosCanaisApiService.saimoEmbedsBySlug and rich metadata into its metadataCache,
 * then returns slug-to-LiveChannel pairs. Any exception while fetching or processing gives an
 * empty list instead of a partial one.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import org.json.JSONObject

internal class FetchSaimoAndIptvChannels {
        suspend operator fun invoke(): List<Pair<String, LiveChannel>> {
            // If fetching any source fails, the whole call ends here with an empty list.
            val raw = try {
                FetchSaimoAndIptvSources().invoke()
            } catch (_: Exception) {
                return emptyList()
            }
            return try {
                // These indices follow the order FetchSaimoAndIptvSources returns: catalogue,
                // first playlist, second playlist, blacklist.
                val catalogueText = raw[0]
                val playlistText = raw[1]
                val playlist2Text = raw[2]
                val blacklistText = raw[3]

                // Hosts listed under "desativados" in the blacklist JSON
                val disabledHosts = mutableSetOf<String>()
                // A blank blacklist, or one that fails to parse, leaves the set empty, so no host
                // is disabled.
                if (blacklistText.isNotBlank()) {
                    try {
                        val blacklistArray = JSONObject(blacklistText)
                            .optJSONArray("desativados")
                        if (blacklistArray != null) {
                            for (i in 0 until blacklistArray.length()) {
                                // Entries are trimmed and lowercased before matching, and blank
                                // ones are skipped.
                                val host = blacklistArray.optString(i, "").trim().lowercase()
                                if (host.isNotBlank()) disabledHosts.add(host)
                            }
                        }
                    } catch (_: Exception) {}
                }

                val catalogueEntries = ReiDosCanaisApiService.parseSaimoCatalogoText(catalogueText)
                val playlistEntries = ReiDosCanaisApiService.parseSaimoM3uText(playlistText)
                val playlist2Entries = ReiDosCanaisApiService.parseSaimoM3uText(playlist2Text)

                // Catalogue entries are merged with the first playlist, then that result with the
                // second playlist; how duplicates combine is decided by mergeSaimoChannelLists.
                val merged = ReiDosCanaisApiService.mergeSaimoChannelLists(
                    ReiDosCanaisApiService.mergeSaimoChannelLists(catalogueEntries, playlistEntries),
                    playlist2Entries
                )

                val result = mutableListOf<Pair<String, LiveChannel>>()
                // For each channel, sources on disabled hosts are dropped, and so are .mpd sources
                // that carry a keyId; a channel with no source left is skipped.
                merged.forEach { entry ->
                    val usableSources = entry.sources
                        .filterNot { source ->
                            ReiDosCanaisApiService.isSaimoHostDisabled(source.url, disabledHosts)
                        }
                        .filterNot { source ->
                            source.url.lowercase().contains(".mpd") && !source.keyId.isNullOrBlank()
                        }
                    if (usableSources.isEmpty()) return@forEach

                    // Direct HTTPS sources without referer first, then the others, known-bad hosts last
                    val direct = mutableListOf<ReiDosCanaisApiService.SaimoRawSource>()
                    val protectedOrOther = mutableListOf<ReiDosCanaisApiService.SaimoRawSource>()
                    val blocked = mutableListOf<ReiDosCanaisApiService.SaimoRawSource>()
                    for (source in usableSources) {
                        val lower = source.url.trim().lowercase()
                        // Sources matching these host fragments, or ending in /error.txt, are kept
                        // but moved to the end. Example: an https URL with no referer goes to
                        // direct, while the same URL with a referer goes to protectedOrOther.
                        val isBlocked = lower.contains("s25-cloudfront-net.lat") ||
                            lower.contains("s23-cloudfront-net.lat") ||
                            lower.contains("cdn8embed.xyz") ||
                            lower.endsWith("/error.txt")
                        when {
                            isBlocked -> blocked += source
                            lower.startsWith("https://") && source.referer.isNullOrBlank() -> direct += source
                            else -> protectedOrOther += source
                        }
                    }
                    val orderedSources = direct + protectedOrOther + blocked

                    // index is the position in orderedSources, so a default name such as Saimo TV
                    // #3 keeps its number even when an earlier source is skipped for a blank
                    // encoded URL.
                    val embeds = orderedSources.mapIndexedNotNull { index, source ->
                        val encodedUrl = ReiDosCanaisApiService.encodeSaimoSourceUrl(source)
                        if (encodedUrl.isBlank()) return@mapIndexedNotNull null
                        val lower = source.url.lowercase()
                        val isDash = lower.contains(".mpd")
                        val isMpegTs = lower.contains(".ts")
                        // .mpd is checked before .ts: a.mpd gives DASH, b.ts gives MPEG-TS, and
                        // c.m3u8 gives HLS. The label also serves as the quality when the source
                        // has none.
                        val playerLabel = when {
                            isDash -> "DASH"
                            isMpegTs -> "MPEG-TS"
                            else -> "HLS"
                        }
                        ReiEmbedOption(
                            provider = source.name ?: "Saimo TV #${index + 1}",
                            quality = source.quality ?: playerLabel,
                            embedUrl = encodedUrl
                        )
                    }
                    if (embeds.isEmpty()) return@forEach

                    // A blank slug falls back to a counter of channels already added: with two in
                    // result, it becomes canal-3. If two channels normalize to the same slug, both
                    // appear in result, but the later one overwrites the shared cache entries.
                    val slug = ReiDosCanaisApiService.normalizeChannelSlug(entry.name).ifBlank {
                        "canal-${result.size + 1}"
                    }
                    val tvDbId = "saimo:channel:$slug"
                    // This write and the metadata write below stay in the shared maps even if a
                    // later exception makes the function return an empty list.
                    ReiDosCanaisApiService.saimoEmbedsBySlug[slug] = embeds
                    val resolvedCategory = ReiDosCanaisApiService.normalizeLiveCategory(
                        category = entry.group ?: "TV Ao Vivo",
                        title = entry.name,
                        sourceType = tvDbId
                    )
                    val imageUrl = ReiDosCanaisApiService.normalizeChannelLogoUrl(entry.logo)
                    // Sports status comes from the normalized category, lowercased and matched
                    // against SPORTS_GENRES.
                    val isSports = ReiDosCanaisApiService.SPORTS_GENRES.contains(resolvedCategory.lowercase())
                    ReiDosCanaisApiService.metadataCache[tvDbId] = ReiRichChannelMeta(
                        channelId = tvDbId,
                        isSportEvent = isSports,
                        description = "${entry.name} • $resolvedCategory (${embeds.size} fonte(s) Saimo TV)",
                        competition = if (isSports) resolvedCategory else null,
                        sportStatus = if (isSports) "live" else null,
                        embeds = embeds,
                        currentEpg = ReiEpgSlot(
                            title = "${entry.name} • Ao Vivo",
                            description = "Transmissão ao vivo ($resolvedCategory)",
                            formattedTime = "AO VIVO",
                            imageUrl = imageUrl
                        ),
                        nextEpg = ReiEpgSlot(
                            title = "Saimo TV • ${embeds.size} opção(ões) de sinal",
                            formattedTime = "24h"
                        )
                    )
                    // The stream URL is the first embed, so the ordering above decides the default
                    // source.
                    result += slug to LiveChannel(
                        id = tvDbId,
                        playlistId = "saimo_live_tv",
                        name = entry.name,
                        streamUrl = embeds.first().embedUrl,
                        logoUrl = imageUrl,
                        category = resolvedCategory
                    )
                }
                result
            } catch (_: Exception) {
                emptyList()
            }
        }
    }
