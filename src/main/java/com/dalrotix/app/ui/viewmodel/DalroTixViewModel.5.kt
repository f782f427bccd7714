package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.TmdbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {
    companion object

    val movies = mutableStateListOf<MovieItem>()

    // Resolves the items of a dynamic featured category. Cached lists and shelves are read on the
    // main thread; when they are empty the items are fetched from the catalog or TMDB repositories.
    private suspend fun resolveItemsForDynamicSpec(spec: Companion.DynamicCategorySpec): List<DynamicFeaturedItem> {
        return try {
            when (spec.sourceType) {
                DynamicFeaturedSourceType.CATALOG_SHELF -> {
                    val key = spec.catalogKey ?: return emptyList()
                    val existing = withContext(Dispatchers.Main) { homeCatalogShelves[key] }
                    val carousel =
                        existing ?: run {
                            // Copied on the main thread; the manifest is fetched only when nothing
                            // is loaded yet.
                            val entries =
                                withContext(Dispatchers.Main) { homeCatalogEntries.toList() }
                                    .ifEmpty { StreamingCatalogRepository.getManifestEntries() }
                            // Loaded entries win; default entries are the fallback; an unknown key
                            // yields an empty result.
                            val entry =
                                entries.firstOrNull { it.key == key }
                                    ?: StreamingCatalogRepository.buildDefaultEntries().firstOrNull { it.key == key }
                                    ?: return emptyList()
                            // Fetches the first page (offset 0). On null nothing is cached, so a
                            // later call retries the fetch.
                            val fetched = StreamingCatalogRepository.fetchCatalogShelf(entry, 0) ?: return emptyList()
                            // The shelf maps are read and written only on the main dispatcher, so
                            // the cache, the attempted flag and the has-more flag are written
                            // together there.
                            withContext(Dispatchers.Main) {
                                homeCatalogShelves[key] = fetched.carousel
                                homeCatalogAttemptedKeys[key] = true
                                // Paging stays open only if the entry supports skip and the first
                                // page held at least 15 raw items, so 15 keeps it open and 14
                                // marks it exhausted.
                                homeCatalogHasMoreKeys[key] = fetched.entry.supportsSkip && fetched.rawCount >= 15
                            }
                            fetched.carousel
                        }
                    if (carousel.type == ContentType.SERIES) {
                        carousel.series.map { it.toDynamicFeaturedItem(spec.title) }
                    } else {
                        carousel.movies.map { it.toDynamicFeaturedItem(spec.title) }
                    }
                }
                DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES -> {
                    // The cache is snapshotted on main; page 1 is fetched only when that snapshot
                    // is empty.
                    val cachedList = withContext(Dispatchers.Main) { trendingMovies.toList() }
                    cachedList
                        .ifEmpty { TmdbRepository.getMoviesByCategory(-1, spec.title, 1) }
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
                DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES -> {
                    val cachedList = withContext(Dispatchers.Main) { popularMovies.toList() }
                    cachedList
                        .ifEmpty { TmdbRepository.getMoviesByCategory(-2, spec.title, 1) }
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
                DynamicFeaturedSourceType.TMDB_NEW_RELEASES -> {
                    val cachedList = withContext(Dispatchers.Main) { newReleases.toList() }
                    cachedList
                        .ifEmpty { TmdbRepository.getMoviesByCategory(-4, spec.title, 1) }
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
                DynamicFeaturedSourceType.TMDB_POPULAR_SERIES -> {
                    val cachedList = withContext(Dispatchers.Main) { popularSeries.toList() }
                    cachedList
                        .ifEmpty { TmdbRepository.getSeriesByCategory(-2, spec.title, 1) }
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
                // This source has no cached list and is fetched on every call.
                DynamicFeaturedSourceType.TMDB_TRENDING_SERIES -> {
                    TmdbRepository
                        .getSeriesByCategory(-1, spec.title, 1)
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
            }
        } catch (e: Exception) {
            // Any failure in one spec becomes an empty list, so it never propagates to the caller.
            Log.w("DalroTixViewModel", "Dynamic featured spec ${spec.id} failed: ${e.message}")
            emptyList()
        }
    }
}
