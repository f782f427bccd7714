package com.dalrotix.app.data.api

import android.content.Context
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Health check inteligente: Verifica a Rede de TVs "em paralelo".
 * Se NENHUMA das TVs configuradas pelo usuário responder, a rede inteira caiu.
 * Retorna True se Pelo Menos UMA TV respondeu. (Ou se estiver vazio)
 */
suspend fun ReiDosCanaisApiService.checkHealth(context: Context?): Boolean {
    return try {
        val ctx = context?.applicationContext ?: appContextRef
        val configuredAddons = if (ctx != null) {
            runCatching { StreamResolver.getConfiguredAddons(ctx) }.getOrDefault(emptyList())
        } else emptyList()

        // Configured addons win; the global list is used only when none are configured.
        val addonsToCheck = if (configuredAddons.isNotEmpty()) {
            configuredAddons.map { it.second }
        } else if (GlobalAddonSyncManager.globalAddonsFlow.value.isNotEmpty()) {
            GlobalAddonSyncManager.globalAddonsFlow.value.map { it.url }
        } else emptyList()

        // Without a context, disabled addons cannot be filtered out and are checked too.
        val activeAddonsToCheck = if (ctx != null) {
            addonsToCheck.filter { !GlobalAddonSyncManager.isAddonDisabled(ctx, it) }
        } else addonsToCheck

        // An empty list counts as healthy, so no addons never reports an outage.
        if (activeAddonsToCheck.isEmpty()) return true

        val availabilityChecks = coroutineScope {
            activeAddonsToCheck.map { addonUrl ->
                async(Dispatchers.IO) {
                    try {
                        // A failed request marks only that addon offline and leaves the others
                        // running.
                        executeGet(addonUrl) != null
                    } catch (e: Exception) {
                        false
                    }
                }
            }.map { it.await() }
        }
        // Retorna true se pelo menos 1 addon configurado pelo usuário estiver online
        availabilityChecks.any { it }
    } catch (e: Exception) {
        // Any other failure reports unhealthy.
        false
    }
}
