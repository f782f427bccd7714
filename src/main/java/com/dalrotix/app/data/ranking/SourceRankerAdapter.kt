/*
 * Ranks stream candidates of two item types using locally stored health scores. Items whose score
 * is low with enough confidence go last, followed by ordering by Portuguese or dubbed audio, then
 * a composite of score and quality, then protocol or origin priority. Every candidate, whether
 * ranked or built singly by the from* methods, passes through SourceIdentityMapper unless it
 * already carries both keys. The result is stored in a shared cache keyed by trimmed URL, which
 * getCachedIdentityForUrl reads back. Ranked items are returned as copies carrying the score,
 * badge and keys.
 */
package com.dalrotix.app.data.ranking

import android.content.Context
import com.dalrotix.app.data.model.MediaStreamItem
import com.dalrotix.app.data.model.StreamOriginType
import com.dalrotix.app.util.StreamSource
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Ranking unificado por saúde/confiabilidade.
 * Qualidade entra apenas com peso leve no score composto.
 */
object SourceRankerAdapter {

    /**
     * Lower tiers sort first: 0 for dubbed, Portuguese or dual-audio markers, 1 for subtitled, 2
     * otherwise. Checks are in that order, so text containing both "dublado" and "legendado" gets
     * 0.
     */
    private fun audioTierPriority(text: String): Int {
        val lower = text.lowercase()
        return when {
            lower.contains("dublado") || lower.contains("pt-br") ||
                    lower.contains("dual") || lower.contains("portugues") -> 0
            lower.contains("legendado") -> 1
            else -> 2
        }
    }

    /**
     * Matching is case-insensitive. Null or unrecognised labels get 70, between HD and FHD, so an
     * unlabelled item beats SD and HD on the quality share.
     */
    private fun qualityBonus(quality: String?): Double = when (quality?.uppercase()) {
        "4K", "UHD" -> 100.0
        "2160P" -> 100.0
        "FHD", "1080P" -> 90.0
        "HD", "720P" -> 75.0
        "SD", "480P" -> 55.0
        else -> 70.0
    }

    /** Fontes legadas (StreamSource). */
    fun rankLegacyStreams(context: Context, list: List<StreamSource>): List<StreamSource> {
        // An empty input returns the same list instance without touching the repository.
        if (list.isEmpty()) return list
        val salt = LocalRankingRepository.getLocalSalt(context)
        val keyed = list.map { s ->
            val op = "${s.title} ${s.details ?: ""}".trim()
            val identity = SourceIdentityMapper.identify(
                streamUrl = s.streamUrl,
                providerName = s.name,
                detailsText = op,
                quality = s.quality,
                format = s.format,
                localSalt = salt
            )
            // The identity is cached before scoring, so every ranked URL can later be resolved by
            // getCachedIdentityForUrl.
            putCachedIdentity(
                s.streamUrl,
                StreamCandidateIdentity(
                    streamUrl = s.streamUrl.trim(),
                    sourceKey = identity.sourceKey,
                    providerKey = identity.providerKey,
                    providerName = s.name.orEmpty(),
                    quality = s.quality,
                    details = op.ifBlank { s.title },
                    format = s.format,
                    isPrivate = !identity.isShareableGlobally
                )
            )
            // The score is always looked up for the LIBVLC engine, whatever engine later plays the
            // item.
            val score = LocalRankingRepository.getHybridScoreSync(
                sourceKey = identity.sourceKey,
                engine = PlayerEngineType.LIBVLC,
                providerKey = identity.providerKey
            )
            // Both conditions are needed. A score of 20 with confidence 0.4 still counts as
            // healthy and is sorted only by the later keys.
            val unhealthy = if (score.score < 28.0 && score.confidence >= 0.5) 1 else 0
            // Case-insensitive: https is 0, http is 1, and any other scheme or a blank URL is 2.
            val protocolOk = if (s.streamUrl.startsWith("https://", true)) 0
                else if (s.streamUrl.startsWith("http://", true)) 1 else 2
            val audioTier = audioTierPriority("${s.name.orEmpty()} ${s.title} ${s.details.orEmpty()}")
            // Quality adds between 11 and 20 points. Score 60 with "1080p" gives 48 + 18 = 66,
            // while score 70 with "SD" gives 56 + 11 = 67, so the healthier source still wins.
            val composite = score.score * 0.80 + qualityBonus(s.quality) * 0.20
            QuadSortKey(
                item = s.copy(
                    smartScore = score.score,
                    smartBadge = score.badge.label,
                    sourceKey = identity.sourceKey,
                    providerKey = identity.providerKey
                ),
                unhealthy = unhealthy,
                audioOrder = audioTier,
                protocolOrder = protocolOk,
                composite = composite
            )
        }
        // Keys compare in this order, ascending except composite. sortedWith is stable, so full
        // ties keep their input order.
        val sortedKeys = keyed.sortedWith(
            compareBy<QuadSortKey<StreamSource>> { it.unhealthy }
                .thenBy { it.audioOrder }
                .thenByDescending { it.composite }
                .thenBy { it.protocolOrder }
        )
        return sortedKeys.map { it.item }
    }

    /** Fontes unificadas (MediaStreamItem). */
    fun rankMediaStreamItems(context: Context, list: List<MediaStreamItem>): List<MediaStreamItem> {
        if (list.isEmpty()) return list
        val salt = LocalRankingRepository.getLocalSalt(context)
        val keyed = list.map { item ->
            val operationalTitle = "${item.title} ${item.audio} ${item.description}".trim()
            // Playlist and user add-on origins are forced private through explicitPrivate,
            // whatever the mapper infers from the URL.
            val isPrivateM3U = item.originType == StreamOriginType.M3U_XTREAM ||
                    item.originType == StreamOriginType.USER_ADDON
            val identity = SourceIdentityMapper.identify(
                streamUrl = item.streamUrl,
                providerName = item.providerName,
                detailsText = operationalTitle,
                quality = item.quality,
                explicitPrivate = isPrivateM3U,
                localSalt = salt
            )
            // These items carry no format, so the cached identity stores null for it.
            putCachedIdentity(
                item.streamUrl,
                StreamCandidateIdentity(
                    streamUrl = item.streamUrl.trim(),
                    sourceKey = identity.sourceKey,
                    providerKey = identity.providerKey,
                    providerName = item.providerName,
                    quality = item.quality,
                    details = operationalTitle.ifBlank { item.title },
                    format = null,
                    isPrivate = !identity.isShareableGlobally
                )
            )
            val score = LocalRankingRepository.getHybridScoreSync(
                sourceKey = identity.sourceKey,
                engine = PlayerEngineType.LIBVLC,
                providerKey = identity.providerKey
            )
            val unhealthy = if (score.score < 28.0 && score.confidence >= 0.5) 1 else 0
            val audioTier = audioTierPriority("${item.audio} ${item.title} ${item.description}")
            val composite = score.score * 0.80 + qualityBonus(item.quality) * 0.20
            // The protocol slot here holds the origin type's priority, compared ascending after
            // the composite.
            QuadSortKey(
                item = item.copy(
                    smartScore = score.score,
                    smartBadge = score.badge.label,
                    sourceKey = identity.sourceKey,
                    providerKey = identity.providerKey
                ),
                unhealthy = unhealthy,
                audioOrder = audioTier,
                protocolOrder = item.originType.priority,
                composite = composite
            )
        }
        val sortedKeys = keyed.sortedWith(
            compareBy<QuadSortKey<MediaStreamItem>> { it.unhealthy }
                .thenBy { it.audioOrder }
                .thenByDescending { it.composite }
                .thenBy { it.protocolOrder }
        )
        return sortedKeys.map { it.item }
    }

    /**
     * Pairs the returned item with the four values the rankers sort on.
     */
    private data class QuadSortKey<T>(
        val item: T,
        val unhealthy: Int,
        val audioOrder: Int,
        val protocolOrder: Int,
        val composite: Double
    )

    /**
     * A single map shared by all rankers and builders, keyed by trimmed URL. A later entry for the
     * same URL replaces the earlier one.
     */
    private val identityCacheByUrl = ConcurrentHashMap<String, StreamCandidateIdentity>()

    private fun putCachedIdentity(url: String, identity: StreamCandidateIdentity) {
        val key = url.trim()
        /**
         * Blank URLs are never cached, matching the null returned for them on lookup.
         */
        if (key.isBlank()) return
        /**
         * Once the map holds more than 1000 entries it is emptied entirely rather than trimmed, so
         * earlier identities vanish and later lookups for them return null.
         */
        if (identityCacheByUrl.size > 1000) {
            identityCacheByUrl.clear()
        }
        identityCacheByUrl[key] = identity
    }

    /**
     * Entries are applied in list order, so a duplicate URL keeps the last identity given.
     */
    fun registerCandidateIdentities(candidates: List<StreamCandidateIdentity>) {
        for (identity in candidates) {
            putCachedIdentity(identity.streamUrl, identity)
        }
    }

    fun getCachedIdentityForUrl(streamUrl: String): StreamCandidateIdentity? {
        val url = streamUrl.trim()
        if (url.isBlank()) return null
        return identityCacheByUrl[url]
    }

    /**
     * The mapper is skipped only when both stored keys are non-blank. If either is blank it runs,
     * yet a non-blank stored key still takes precedence over the computed one.
     */
    fun fromStreamSource(context: Context, source: StreamSource): StreamCandidateIdentity {
        val salt = LocalRankingRepository.getLocalSalt(context)
        val op = "${source.title} ${source.details.orEmpty()}".trim()
        val identity = if (!source.sourceKey.isNullOrBlank() && !source.providerKey.isNullOrBlank()) {
            null
        } else {
            SourceIdentityMapper.identify(
                streamUrl = source.streamUrl,
                providerName = source.name,
                detailsText = op,
                quality = source.quality,
                format = source.format,
                localSalt = salt
            )
        }
        // identity is non-null whenever either stored key is blank, so each fallback here has a
        // computed value.
        val providerKey = source.providerKey?.ifBlank { null } ?: identity!!.providerKey
        // Privacy here comes from a "private:" provider key prefix or the mapper's user-source
        // check, not from isShareableGlobally as in rankLegacyStreams.
        return StreamCandidateIdentity(
            streamUrl = source.streamUrl.trim(),
            sourceKey = source.sourceKey?.ifBlank { null } ?: identity!!.sourceKey,
            providerKey = providerKey,
            providerName = source.name.orEmpty(),
            quality = source.quality,
            details = op.ifBlank { source.title },
            format = source.format,
            isPrivate = providerKey.startsWith("private:") ||
                SourceIdentityMapper.isPrivateUserSource(source.name, source.streamUrl)
        ).also { putCachedIdentity(it.streamUrl, it) }
    }

    /**
     * Mirrors fromStreamSource, with privacy taken from the origin type as in
     * rankMediaStreamItems.
     */
    fun fromMediaStreamItem(context: Context, item: MediaStreamItem): StreamCandidateIdentity {
        val salt = LocalRankingRepository.getLocalSalt(context)
        val isPrivate = item.originType == StreamOriginType.M3U_XTREAM ||
            item.originType == StreamOriginType.USER_ADDON
        val operationalTitle = "${item.title} ${item.audio} ${item.description}".trim()
        val identity = if (!item.sourceKey.isNullOrBlank() && !item.providerKey.isNullOrBlank()) {
            null
        } else {
            SourceIdentityMapper.identify(
                streamUrl = item.streamUrl,
                providerName = item.providerName,
                detailsText = operationalTitle,
                quality = item.quality,
                explicitPrivate = isPrivate,
                localSalt = salt
            )
        }
        // A stored provider key wins when non-blank, so an item with a stored key is private only
        // if its origin or that key's prefix says so.
        val providerKey = item.providerKey?.ifBlank { null } ?: identity!!.providerKey
        return StreamCandidateIdentity(
            streamUrl = item.streamUrl.trim(),
            sourceKey = item.sourceKey?.ifBlank { null } ?: identity!!.sourceKey,
            providerKey = providerKey,
            providerName = item.providerName,
            quality = item.quality,
            details = operationalTitle.ifBlank { item.title },
            format = null,
            isPrivate = isPrivate || providerKey.startsWith("private:")
        ).also { putCachedIdentity(it.streamUrl, it) }
    }
}
