/*
 * Returns every live TV and sports channel, or only those whose category equals the trimmed
 * argument ignoring case; a null or blank category returns all, and any exception returns an empty
 * list.
 */
package com.dalrotix.app.data.api

import com.dalrotix.app.data.model.LiveChannel

/** Lista canais ao vivo, opcionalmente filtrados por categoria. */
suspend fun ReiDosCanaisApiService.fetchChannels(category: String? = null): List<LiveChannel> {
    return try {
        val all = fetchAllLiveTvAndSports()
        if (category.isNullOrBlank()) {
            all
        } else {
            all.filter { it.category.equals(category.trim(), ignoreCase = true) }
        }
    } catch (e: Exception) {
        emptyList()
    }
}
