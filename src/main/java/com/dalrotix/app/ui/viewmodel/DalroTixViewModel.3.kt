package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {

    private val db = AppDatabase.getDatabase(application)

    val playlists = mutableStateListOf<Playlist>()
    var activePlaylistId by mutableStateOf<String?>(null); private set

    val channels = mutableStateListOf<LiveChannel>()
    val movies = mutableStateListOf<MovieItem>()
    val seriesList = mutableStateListOf<SeriesItem>()
    val favorites = mutableStateListOf<FavoriteItem>()
    val history = mutableStateListOf<HistoryItem>()
    val continueWatching = mutableStateListOf<HistoryItem>()

    /** Catalog bundles from user add-ons. */
    val userAddonBundles = mutableStateListOf<com.dalrotix.app.data.repository.UserAddonCatalogBundle>()

    /** Add-on `playlistId`s excluded from the home screen (per-device preference). */
    var hiddenUserAddonHomeIds by mutableStateOf<Set<String>>(loadHiddenUserAddonHomeIds())
        private set

    private fun loadHiddenUserAddonHomeIds(): Set<String> {
        return try {
            // This runs from a property initializer while the object is still being built. Any
            // Throwable, or a missing key, gives an empty set, so every add-on row stays visible.
            // The returned set is copied before it is kept.
            getApplication<Application>()
                .getSharedPreferences("dalrotix_user_addon_prefs", Context.MODE_PRIVATE)
                .getStringSet("hidden_home_carousel_ids", emptySet())
                ?.toSet() ?: emptySet()
        } catch (_: Throwable) {
            emptySet()
        }
    }

    private fun saveHiddenUserAddonHomeIds(ids: Set<String>) {
        try {
            // The stored set is written as a fresh HashSet copy. Failures are swallowed, so the
            // in-memory set can differ from what is saved.
            getApplication<Application>()
                .getSharedPreferences("dalrotix_user_addon_prefs", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("hidden_home_carousel_ids", ids.toHashSet())
                .apply()
        } catch (_: Throwable) {
        }
    }

    /** Toggles the visibility of a user add-on row on the home carousel. */
    fun toggleUserAddonHomeVisibility(playlistId: String) {
        val cur = hiddenUserAddonHomeIds
        // The id is removed if present and added if absent. A new Set is built each time, so
        // assigning it replaces the state value observed by Compose.
        val next = if (playlistId in cur) cur - playlistId else cur + playlistId
        // Memory is updated before persisting, so the UI changes even if the save fails.
        hiddenUserAddonHomeIds = next
        saveHiddenUserAddonHomeIds(next)
    }

    private fun removeHiddenUserAddonHomeId(playlistId: String) {
        // When the id is not hidden, nothing is assigned or written.
        if (playlistId in hiddenUserAddonHomeIds) {
            val next = hiddenUserAddonHomeIds - playlistId
            hiddenUserAddonHomeIds = next
            saveHiddenUserAddonHomeIds(next)
        }
    }

    var isLoadingUserAddons by mutableStateOf(false); private set

    private val seriesMetadataCache = ConcurrentHashMap<String, SeriesItem>()

    private val movieCleanMap = ConcurrentHashMap<String, MovieItem>()
    private val seriesCleanMap = ConcurrentHashMap<String, SeriesItem>()

    // Search state
    var searchQuery by mutableStateOf(""); private set
    val searchChannels = mutableStateListOf<LiveChannel>()
    val searchMovies = mutableStateListOf<MovieItem>()
    val searchSeries = mutableStateListOf<SeriesItem>()
    val searchEpisodes = mutableStateListOf<Pair<SeriesItem, EpisodeItem>>()
    var isSearching by mutableStateOf(false); private set

    /**
     * Code in the same module can set this, not only this class.
     */
    var isLoading by mutableStateOf(false); internal set
    /**
     * This starts as true, so the banner area shows as loading before the first load finishes.
     */
    var isLoadingFeaturedBanners by mutableStateOf(true); private set
    var errorMessage by mutableStateOf<String?>(null); internal set

    val featuredBannerItems = mutableStateListOf<HeroBannerItem>()
    val trendingMovies = mutableStateListOf<MovieItem>()

    val popularMovies = mutableStateListOf<MovieItem>()
    val popularSeries = mutableStateListOf<SeriesItem>()

    val newReleases = mutableStateListOf<MovieItem>()

    val brandCatalogCarousels = mutableStateListOf<CategoryCarouselItem>()

    val homeCategoryCarousels = mutableStateListOf<CategoryCarouselItem>()

    val homePreviewMovies = mutableStateListOf<MovieItem>()
    val homePreviewSeries = mutableStateListOf<SeriesItem>()

    /** Reactive set of favorite IDs. */
    val favoriteIdsSet = androidx.compose.runtime.mutableStateOf<Set<String>>(emptySet())

    val homeCatalogEntries = mutableStateListOf<NormalizedCatalogEntry>()

    val homeCatalogShelves = androidx.compose.runtime.mutableStateMapOf<String, CategoryCarouselItem>()
    val homeCatalogLoadingKeys = androidx.compose.runtime.mutableStateMapOf<String, Boolean>()
    val homeCatalogAttemptedKeys = androidx.compose.runtime.mutableStateMapOf<String, Boolean>()
    val homeCatalogExhaustedKeys = androidx.compose.runtime.mutableStateMapOf<String, Boolean>()
    val homeCatalogHasMoreKeys = androidx.compose.runtime.mutableStateMapOf<String, Boolean>()

    var selectedHomePlatformId by mutableStateOf("netflix")
    var isLoadingHomePlatform by mutableStateOf(false)

    var selectedHomeStudioId by mutableStateOf("marvel")
    var isLoadingHomeStudio by mutableStateOf(false)

    /**
     * There are four slots, each starting in the loading state until its content arrives.
     */
    val dynamicFeaturedSlots = mutableStateListOf(
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true)
    )

    /** State of the first slot, or a default state when there are no slots. */
    val dynamicFeaturedState: DynamicFeaturedState
        get() = dynamicFeaturedSlots.firstOrNull() ?: DynamicFeaturedState()

    val dynamicTmdbExploreMovies = mutableStateListOf<MovieItem>()
    val dynamicTmdbExploreSeries = mutableStateListOf<SeriesItem>()
    private var isLoadingDynamicTmdbExplore by mutableStateOf(false)

    /**
     * Paging for the explore lists resumes from page 2 on the next request.
     */
    private var dynamicTmdbExploreNextPage: Int = 2

    // ── TMDB genre catalog data ──
    private val tmdbMovieGenres = mutableStateListOf<TmdbGenre>()
    private val tmdbSeriesGenres = mutableStateListOf<TmdbGenre>()
    private val tmdbMoviesByGenre = mutableStateMapOf<Int, List<MovieItem>>()
    private val tmdbSeriesByGenre = mutableStateMapOf<Int, List<SeriesItem>>()

    /** Per-genre loading state. */
    private val loadingMovieGenres = mutableStateMapOf<Int, Boolean>()
    private val loadingSeriesGenres = mutableStateMapOf<Int, Boolean>()

    /** Current page per genre. */
    private val movieGenreCurrentPage = ConcurrentHashMap<Int, Int>()
    private val seriesGenreCurrentPage = ConcurrentHashMap<Int, Int>()

    private var lastMergedGlobalM3uSnapshot: Map<String, String> = emptyMap()

    init {
        // The repository is initialized before any of the loads below are started.
        StreamingCatalogRepository.initialize(application)
        observeGlobalAddonSync()
        loadInitialData()
        loadStreamingBrandCatalogs()
        ensureDynamicFeaturedCurrentPeriod()

        // In D-pad mode the genre loads are delayed and staggered.
        if (com.dalrotix.app.util.TvUiUtils.isDpadModeActive().value) {
            // In D-pad mode the movie genre load waits 1800 ms after construction, and the series
            // genre load waits a further 400 ms, so the series load starts no earlier than 2200 ms
            // in.
            viewModelScope.launch {
                kotlinx.coroutines.delay(1800)
                ensureMovieGenresLoaded()
                kotlinx.coroutines.delay(400)
                ensureSeriesGenresLoaded()
            }
        } else {
            // Outside D-pad mode both genre loads are started straight away, with no delay.
            ensureMovieGenresLoaded()
            ensureSeriesGenresLoaded()
        }
    }

}
