package com.dalrotix.app.data.api

import com.dalrotix.app.data.api.ReiDosCanaisApiService.STREMIO_STREAM_ENDPOINT_REGEX
import com.dalrotix.app.data.api.ReiDosCanaisApiService.appContextRef
import com.dalrotix.app.data.api.ReiDosCanaisApiService.buildAddonEndpointUrl
import com.dalrotix.app.data.api.ReiDosCanaisApiService.channelToEndpointRegistry
import com.dalrotix.app.data.api.ReiDosCanaisApiService.executeGet
import com.dalrotix.app.data.api.ReiDosCanaisApiService.inFlightStreamResolutions
import com.dalrotix.app.data.api.ReiDosCanaisApiService.isLiveTvExcludedAddon
import com.dalrotix.app.data.api.ReiDosCanaisApiService.metadataCache
import com.dalrotix.app.data.api.ReiDosCanaisApiService.normalizeChannelSlug
import com.dalrotix.app.data.api.ReiDosCanaisApiService.parseAddonManifestEndpoint
import com.dalrotix.app.data.api.ReiDosCanaisApiService.parseStremioStreamsJson
import com.dalrotix.app.data.api.ReiDosCanaisApiService.saimoEmbedsBySlug
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import java.net.URLEncoder
import kotlinx.coroutines.CompletableDeferred

/**
 * `resolveFrostViewChannelStreams`: Extrai streams + metadados de um canal no addon correspondente.
 *
 * - Usa o cache de metadados e reaproveita resoluções já em andamento para o mesmo canal.
 * - Resolve a base, o tipo e a query do endpoint a partir do manifesto, do registro do canal ou da URL de stream.
 * - Acrescenta embeds de scraper indexados pelo slug normalizado.
 */
internal suspend fun resolveFrostViewChannelStreams(
    channelId: String,
    forceRefresh: Boolean = false,
    channelStreamUrl: String? = null,
    addonBaseUrl: String? = null
): ReiRichChannelMeta? {
    val cleanId = channelId.trim()
    if (cleanId.isBlank()) return null

    val primitiveMeta = metadataCache[cleanId]
    // A cached meta with no embeds counts as a miss and is resolved again.
    if (!forceRefresh && primitiveMeta != null && primitiveMeta.embeds.isNotEmpty()) {
        return primitiveMeta
    }

    if (!forceRefresh) {
        inFlightStreamResolutions[cleanId]?.let { existing ->
            return try { existing.await() ?: primitiveMeta } catch (_: Throwable) { primitiveMeta }
        }
    }

    val future = CompletableDeferred<ReiRichChannelMeta?>()
    if (!forceRefresh) {
        // Two callers can both miss the check above; only one registers its future, and the other
        // awaits it.
        inFlightStreamResolutions.putIfAbsent(cleanId, future)?.let { existing ->
            return try { existing.await() ?: primitiveMeta } catch (_: Throwable) { primitiveMeta }
        }
    }

    // With forceRefresh the future is never registered, so nobody awaits it and the removal in
    // finally does nothing.
    return try {
        val registryEntry = channelToEndpointRegistry[cleanId]

        // Extrai base, tipo e query da URL de stream do canal
        val baseMatch = channelStreamUrl?.trim()?.let { STREMIO_STREAM_ENDPOINT_REGEX.find(it) }
        var baseCandidate = baseMatch?.groupValues?.getOrNull(1)?.trim()
        val streamTypeCandidate = baseMatch?.groupValues?.getOrNull(2)?.trim()?.lowercase()
        val querySuffixCandidate = baseMatch?.groupValues?.getOrNull(4) ?: ""

        // A base do manifesto do addon tem prioridade; sem ela, usa a base registrada para o canal.
        val parsedAddon = addonBaseUrl?.let { parseAddonManifestEndpoint(it) }
        
        // A base from the manifest overrides the one taken from the stream URL; the registry base
        // is used only without a manifest base.
        if (parsedAddon?.cleanBase != null) {
            baseCandidate = parsedAddon.cleanBase
        } else if (registryEntry != null) {
            baseCandidate = registryEntry.addonBaseUrl
        }

        val addonBase = baseCandidate?.trim()?.trimEnd('/') ?: ""

        // Se addonBase estiver vazio, excluído da Live TV ou desativado, retorna null
        if (addonBase.isBlank() || isLiveTvExcludedAddon(addonBase) || (appContextRef?.let { GlobalAddonSyncManager.isAddonDisabled(it, addonBase) } == true)) {
            // Completing with null lets waiters fall back to their own cached meta.
            future.complete(null)
            return null
        }

        // Tipo do stream: registro do canal, depois a URL de stream, senão "channel"
        val fetchType = registryEntry?.catalogType ?: streamTypeCandidate ?: "channel"

        // The query suffix comes from the manifest, then the registry, then the stream URL,
        // skipping blank values.
        val effectiveQuerySuffix = parsedAddon?.querySuffix?.takeIf { it.isNotBlank() }
            ?: registryEntry?.querySuffix?.takeIf { it.isNotBlank() }
            ?: querySuffixCandidate

        // Ids containing '%' are treated as already encoded so they are not encoded twice. Form
        // encoding is undone for ':' and spaces, e.g. "a b:c" becomes "a%20b:c".
        val encodedId = if (cleanId.contains("%")) cleanId
        else URLEncoder.encode(cleanId, "UTF-8").replace("%3A", ":").replace("+", "%20")

        val target = buildAddonEndpointUrl(addonBase, "/stream/$fetchType/$encodedId.json", effectiveQuerySuffix)
        val resJson = executeGet(target)

        var active: ReiRichChannelMeta? = if (resJson != null) {
            parseStremioStreamsJson(cleanId, resJson, primitiveMeta)
        } else {
            primitiveMeta
        }

        // Embeds de scraper indexados pelo slug do programa atual (ou do próprio canal)
        val nowTitle = primitiveMeta?.currentEpg?.title?.substringBefore("•")?.trim().orEmpty()
        val key = normalizeChannelSlug(nowTitle.ifBlank { cleanId })
        val scraperList = if (key.isNotBlank()) saimoEmbedsBySlug[key] else null

        // Sem resposta válida, mantém o meta em cache
        active = active ?: primitiveMeta

        // Acrescenta apenas os embeds de scraper cuja URL ainda não está presente
        if (active != null && !scraperList.isNullOrEmpty()) {
            // Embeds are deduplicated by embedUrl, so existing entries keep precedence over
            // scraper ones.
            val knownUrls = active.embeds.map { it.embedUrl }.toHashSet()
            active = active.copy(embeds = active.embeds + scraperList.filter { !knownUrls.contains(it.embedUrl) })
        }

        if (active != null) {
            metadataCache[cleanId] = active
            future.complete(active)
            return active
        }

        future.complete(primitiveMeta)
        return primitiveMeta
    } catch (_: Exception) {
        // A failed request falls back to the cached meta, for this caller and for any waiters.
        future.complete(primitiveMeta)
        return primitiveMeta
    } finally {
        // The two-argument remove only drops this call's own future, never one registered by a
        // later resolution.
        inFlightStreamResolutions.remove(cleanId, future)
    }
}
