package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import kotlinx.coroutines.sync.Semaphore

/**
 * Busca TODOS os canais de todos os catálogos de um addon (em paralelo) e consolida.
 */
suspend fun ReiDosCanaisApiService.fetchLiveAddonChannels(
    addonBaseUrl: String,
    playlistId: String,
    addonName: String?
): List<LiveChannel> {
    // Filtrar addons excluídos da TV ao vivo
    if (ReiDosCanaisApiService.isLiveTvExcludedAddon(addonBaseUrl)) {
        // Excluded addons yield an empty list without any network request.
        return emptyList()
    }

    // Addon desativado → não buscar
    ReiDosCanaisApiService.appContextRef?.let { ctx ->
        if (GlobalAddonSyncManager.isAddonDisabled(ctx, addonBaseUrl)) return emptyList()
    }

    // Null or blank addonName falls back to playlistId, e.g. "  " becomes playlistId.
    val nameForCache = addonName?.trim()?.takeIf { it.isNotBlank() } ?: playlistId

    // Descobrir os catálogos ao vivo do addon
    val catalogs = ReiDosCanaisApiService.inspectLiveCatalogs(addonBaseUrl, nameForCache)
    // Guards catalogs.first() below; with no catalogs, addonDisplayNameMap stays unchanged.
    if (catalogs.isEmpty()) return emptyList()

    // Registrar o nome resolvido deste addon
    ReiDosCanaisApiService.addonDisplayNameMap[playlistId] = catalogs.first().addonName

    // Semáforo: max 3 requests simultâneas
    val sem = Semaphore(3)

    // Buscar todos os catálogos EM PARALELO
    val results = fetchAllCatalogChannels(catalogs, sem, playlistId)

    // Deduplicar por ID
    return results.distinctBy { it.id }
}
