/*
 * Builds the list of live TV category names from the genres in the catalogs of the usable addons,
 * with the live events category always first. Addon URLs come from the configured addons when a
 * context is available, and otherwise from the global sync flow. Catalogs are fetched in parallel,
 * and their genres are normalized and deduplicated. If no genre is found, or any exception is
 * thrown, a fixed list is returned instead.
 */
package com.dalrotix.app.data.api

import android.content.Context
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.util.StreamResolver
import kotlinx.coroutines.coroutineScope

/** Categorias de canais reais importados dos catálogos Stremio. */
suspend fun ReiDosCanaisApiService.fetchChannelCategories(context: Context?): List<String> {
    // Returned when no genre is imported or an exception is thrown.
    val fallback =
            listOf(
                    "⚽ Eventos Ao Vivo",
                    "TV Aberta",
                    "Esportes",
                    "Filmes e Séries",
                    "Notícias",
                    "Infantil",
                    "Documentários",
                    "Variedades"
            )
    return try {
        // A linked set keeps the order in which names are first seen and drops duplicates, so
        // genres that normalize to the same name appear only once.
        val normalized = linkedSetOf<String>()
        normalized.add("⚽ Eventos Ao Vivo")
        // appContextRef is used when no context is passed, but ctx can still be null here.
        val ctx = context?.applicationContext ?: appContextRef
        val configuredUrls =
                if (ctx == null) {
                    emptyList()
                } else {
                    // A failure while reading the configured addons becomes an empty list, so the
                    // flow URLs are used instead; only the second element of each entry is kept.
                    runCatching { StreamResolver.getConfiguredAddons(ctx) }
                            .getOrDefault(emptyList())
                            .map { addonEntry ->
                                addonEntry.second
                            }
                }
        val flowUrls = GlobalAddonSyncManager.globalAddonsFlow.value.map {
            it.url
        }
        val addonUrls = if (configuredUrls.isNotEmpty()) configuredUrls else flowUrls
        // coroutineScope waits for every parallel fetch, and if any of them fails, the exception
        // reaches the catch below.
        val catalogsByAddon = coroutineScope {
            fetchChannelCategoriesCatalogsNested(
                    addonUrls
                            .filter { url ->
                                !isLiveTvExcludedAddon(url) &&
                                        (ctx == null ||
                                                !GlobalAddonSyncManager.isAddonDisabled(ctx, url))
                            }
            )
        }
        for (catalog in catalogsByAddon.flatten()) {
            for (genre in catalog.genres) {
                if (genre.isNotBlank() && !genre.equals("Todos", ignoreCase = true)) {
                    normalized.add(
                            normalizeLiveCategory(
                                    genre,
                                    "",
                                    ""
                            )
                    )
                }
            }
        }
        // Só usa as categorias importadas se houver alguma além da categoria fixa.
        if (normalized.size > 1) {
            normalized.toList()
        } else {
            fallback
        }
    } catch (e: Exception) {
        fallback
    }
}
