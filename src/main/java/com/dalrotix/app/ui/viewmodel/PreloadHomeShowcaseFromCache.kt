/*
 * Picks the first cached home showcase with content, trying the candidate ids in order.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.data.local.HomeCacheData
import com.dalrotix.app.data.local.HomeCacheManager

internal suspend fun DalroTixViewModel.loadFirstCachedShowcase(candidateIds: List<String>): HomeCacheData? {
    for (id in candidateIds) {
        val cached = HomeCacheManager.load(getApplication(), db, id) ?: continue
        // An entry with no banners and no trending movies counts as empty, so the next id is
        // tried.
        if (cached.featuredBanners.isNotEmpty() || cached.trendingMovies.isNotEmpty()) {
            return cached
        }
    }
    // Null when no candidate has usable data, which includes an empty id list.
    return null
}
