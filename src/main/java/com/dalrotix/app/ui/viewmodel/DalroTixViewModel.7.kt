package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.TmdbRepository
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Per-platform and per-studio generation counters. Each new load gets a value larger than any
 * earlier one and passes it to the loader, so a later selection can be told apart from an earlier
 * one.
 */
class DalroTixViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Bumped only when a load is actually started, not when both shelves are already ready.
     */
    private var selectPlatformGeneration = 0L
    private var selectStudioGeneration = 0L
    val homeCatalogEntries: SnapshotStateList<NormalizedCatalogEntry> = mutableStateListOf()
    val homeCatalogShelves: SnapshotStateMap<String, CategoryCarouselItem> = mutableStateMapOf()
    val homeCatalogLoadingKeys: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    val homeCatalogExhaustedKeys: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    val homeCatalogHasMoreKeys: SnapshotStateMap<String, Boolean> = mutableStateMapOf()
    /**
     * Starts at 1. Pages above 10 are never requested.
     */
    private var dynamicTmdbExploreNextPage = 1
    val tmdbMovieGenres: SnapshotStateList<TmdbGenre> = mutableStateListOf()

    fun loadMoreDynamicFeaturedTmdb(state: DynamicFeaturedState) {
        // The flag is set below on the calling thread before launching, so a second call made
        // before the coroutine runs returns here.
        if (isLoadingDynamicTmdbExplore) return
        if (dynamicTmdbExploreNextPage > 10) return
        
        // Catalog shelves have no TMDB paging, so they return without setting the loading flag.
        val effectiveType = when (state.sourceType) {
            DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES, DynamicFeaturedSourceType.TMDB_TRENDING_SERIES -> -1
            DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES, DynamicFeaturedSourceType.TMDB_POPULAR_SERIES -> -2
            DynamicFeaturedSourceType.TMDB_NEW_RELEASES -> -4
            DynamicFeaturedSourceType.CATALOG_SHELF -> return
        }
        val isSeries = state.sourceType == DynamicFeaturedSourceType.TMDB_POPULAR_SERIES || state.sourceType == DynamicFeaturedSourceType.TMDB_TRENDING_SERIES
        
        // Captured before launching so the coroutine uses the page current at call time.
        val page = dynamicTmdbExploreNextPage
        isLoadingDynamicTmdbExplore = true
        
        viewModelScope.launch {
            loadMoreDynamicFeaturedTmdbPage(isSeries, effectiveType, state, page)
        }
    }

    private fun observeGlobalAddonSync() {
        viewModelScope.launch {
            GlobalAddonSyncManager.globalM3uSyncVersion
                .drop(1) // Skip the current value, only react to later changes
                .collect { version ->
                    onGlobalAddonSyncVersionChanged(version)
                }
        }
    }

    fun loadStreamingBrandCatalogs() {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // When no manifest is cached yet, the built-in default entries are used so cached
                // shelves can still be shown.
                val entries = StreamingCatalogRepository.cachedManifestEntriesSync
                    ?: StreamingCatalogRepository.buildDefaultEntries()
                val cachedShelves = StreamingCatalogRepository.getAllCachedShelves(entries)
                // Cached shelves are applied first, so something appears before the manifest fetch
                // finishes.
                withContext(Dispatchers.Main) { applyCachedShelves(entries, cachedShelves) }
                val manifestEntries = StreamingCatalogRepository.getManifestEntries()
                withContext(Dispatchers.Main) { applyManifestEntries(manifestEntries) }

                val isPerfMode = TvUiUtils.isDpadModeActive().value

                // In D-pad mode no entries are loaded as launch shelves.
                val launchableKeys = setOf("tv_enemision", "cine_tendencias", "tv_tendencias", "cine_popular", "tv_popular")
                // In D-pad mode every manifest entry goes to the deferred side of the split.
                val launchEntries = if (isPerfMode) {
                    emptyList()
                } else {
                    manifestEntries.filter { it.id in launchableKeys }
                }

                val (launchShelves, deferredShelves) =
                    coroutineScope { loadStreamingBrandSplit(launchEntries, manifestEntries) }
                val allCached = launchShelves + deferredShelves
                withContext(Dispatchers.Main) { updateStreamingBrandCatalogs(allCached, launchShelves) }
            } catch (e: Exception) {
                Log.w("DalroTixViewModel", "Error loading streaming brand catalogs: ${e.message}")
                withContext(Dispatchers.Main) { showStreamingBrandError() }
            }
        }
    }

    fun selectHomePlatform(platformId: String) {
        setSelectedHomePlatformId(platformId)
        // For example, platform "abc" uses "movie_cine_abc" and "series_tv_abc".
        val movieKey = "movie_cine_$platformId"
        val seriesKey = "series_tv_$platformId"
        // An exhausted key counts as ready even without a shelf, so a catalog with no results is
        // not fetched again.
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) {
            setLoadingHomePlatform(false)
            return
        }
        
        selectPlatformGeneration += 1
        val generation = selectPlatformGeneration
        setLoadingHomePlatform(true)
        
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadHomePlatformCatalogs(platformId, movieKey, seriesKey, generation)
        }
    }

    fun selectHomeStudio(studioId: String) {
        setSelectedHomeStudioId(studioId)
        val movieKey = "movie_cine_estudio_$studioId"
        val seriesKey = "series_tv_estudio_$studioId"
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) {
            setLoadingHomeStudio(false)
            return
        }
        
        selectStudioGeneration += 1
        val generation = selectStudioGeneration
        setLoadingHomeStudio(true)
        
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadHomeStudioCatalogs(studioId, movieKey, seriesKey, generation)
        }
    }

    fun ensureHomeBrandLoaded(group: CatalogGroup, entityId: String) {
        // Studio ids get the "estudio_" prefix, so the keys match those built in selectHomeStudio.
        val devKey = if (group == CatalogGroup.STUDIO) "estudio_$entityId" else entityId
        val movieKey = "movie_cine_$devKey"
        val seriesKey = "series_tv_$devKey"
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) return

        homeCatalogLoadingKeys[movieKey] = true
        homeCatalogLoadingKeys[seriesKey] = true

        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadHomeBrandCatalogs(group, entityId, movieKey, seriesKey)
        }
    }

    fun ensureHomeCatalogLoaded(entry: NormalizedCatalogEntry) {
        val key = entry.key
        if (homeCatalogShelves.containsKey(key) || homeCatalogLoadingKeys[key] == true || homeCatalogExhaustedKeys[key] == true) return
        
        // Marked before launching, so repeat calls return early at the check above.
        homeCatalogLoadingKeys[key] = true
        
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadHomeCatalogPage(entry, key)
        }
    }

    fun findHomeCatalogEntry(catalogKey: String): NormalizedCatalogEntry? =
        homeCatalogEntries.firstOrNull { it.key == catalogKey }
            ?: StreamingCatalogRepository.buildDefaultEntries().firstOrNull { it.key == catalogKey }

    fun loadMoreHomeCatalog(entry: NormalizedCatalogEntry) {
        val key = entry.key
        // A null has-more value is treated as "maybe more". Only an explicit false stops paging.
        if (!entry.supportsSkip || homeCatalogHasMoreKeys[key] == false || homeCatalogLoadingKeys[key] == true) return
        val shelf = homeCatalogShelves[key] ?: return
        // The skip is the count already shown for the entry's type. For example, 40 movies loaded
        // gives a skip of 40.
        val skip = (if (entry.type == "series") shelf.series else shelf.movies).size
        homeCatalogLoadingKeys[key] = true
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadMoreHomeCatalogPage(entry, skip, key)
        }
    }

    fun ensureMovieGenresLoaded() {
        if (tmdbMovieGenres.isNotEmpty()) return
        viewModelScope.launch {
            val cats = TmdbRepository.getDynamicMovieCategories()
            // Two calls made before the first load finishes both launch. Clearing before adding
            // leaves only one copy of the genres.
            tmdbMovieGenres.clear()
            tmdbMovieGenres.addAll(cats)
        }
    }

}
