/*
 * Returns live channels from the in-memory cache, or else from the disk cache, leaving out
 * channels whose add-on is now disabled.
 */
package com.dalrotix.app.data.api

import android.content.Context
import com.dalrotix.app.data.model.LiveChannel

suspend fun loadDiskCachedLiveChannelsAsync(context: Context): List<LiveChannel> {
        val app = context.applicationContext
        // The shared application context is set only if none was stored before.
        if (ReiDosCanaisApiService.appContextRef == null) ReiDosCanaisApiService.appContextRef = app
        if (ReiDosCanaisApiService.cachedLiveChannels.isNotEmpty()) {
            // Drop cached channels whose add-on is now disabled
            val filtered = ReiDosCanaisApiService.cachedLiveChannels.filter { !ReiDosCanaisApiService.isChannelFromDisabledAddon(app, it) }
            // If any channel was dropped, the in-memory cache is replaced, the add-on signature is
            // cleared and the last fetch time is zeroed.
            if (filtered.size != ReiDosCanaisApiService.cachedLiveChannels.size) {
                ReiDosCanaisApiService.cachedLiveChannels = filtered
                ReiDosCanaisApiService.cachedAddonSignature = ""
                ReiDosCanaisApiService.lastLiveChannelsFetchMs = 0L
            }
            return filtered
        }

        // Disk is read only when memory is empty, and an empty disk result leaves memory
        // unchanged.
        val disk = ReiDosCanaisApiService.loadChannelsFromDiskCache(app)
        if (disk.isNotEmpty()) {
            ReiDosCanaisApiService.cachedLiveChannels = disk
        }

        return ReiDosCanaisApiService.cachedLiveChannels.filter { !ReiDosCanaisApiService.isChannelFromDisabledAddon(app, it) }
    }
