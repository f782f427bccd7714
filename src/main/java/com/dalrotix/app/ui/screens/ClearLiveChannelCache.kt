package com.dalrotix.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.dalrotix.app.data.api.ReiDosCanaisApiService

/**
 * Clears the live channel cache and re-triggers the background preload.
 */
internal fun clearLiveChannelCache(context: Context) {
    // The cache is cleared before the preload starts, so the preload cannot reuse cached channels.
    ReiDosCanaisApiService.clearCache(context)
    Toast.makeText(context, "Cache de canais ao vivo limpo! Recarregando...", Toast.LENGTH_SHORT).show()
    // Re-trigger background preload of live channels
    ReiDosCanaisApiService.preloadInBackground(context)
}
