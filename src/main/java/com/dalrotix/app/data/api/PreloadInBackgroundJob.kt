package com.dalrotix.app.data.api

import android.content.Context
import com.dalrotix.app.data.api.ReiDosCanaisApiService.cachedLiveChannels
import com.dalrotix.app.data.api.ReiDosCanaisApiService.loadChannelsFromDiskCache

/**
 * `preloadInBackground`: Carregamento em background sem bloquear a UI.
 * Se a lista em memória estiver vazia, primeiro restaura os canais do cache em disco;
 * depois busca a lista de canais ao vivo e esportes.
 */
internal suspend fun preloadInBackgroundJob(appCtx: Context) {
    // Every failure is swallowed, so a preload error never reaches the caller.
    try {
        // Disk only seeds an empty list, so a newer in-memory list is never overwritten.
        if (cachedLiveChannels.isEmpty()) {
            val fromDisk = loadChannelsFromDiskCache(appCtx)
            if (fromDisk.isNotEmpty()) {
                cachedLiveChannels = fromDisk
            }
        }
        ReiDosCanaisApiService.fetchAllLiveTvAndSports(appCtx, forceRefresh = false)
    } catch (_: Throwable) { /* Falhas no preload são ignoradas */ }
}
