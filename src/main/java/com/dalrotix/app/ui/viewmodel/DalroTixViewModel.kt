/*
 * Holds the home, playlist, search, favorites and history screen state as Compose snapshot lists,
 * maps and fields, and fills it from coroutines in viewModelScope that read Room,
 * SharedPreferences, the TMDB and streaming-catalog repositories and playlist sources. The
 * constructor starts the work: catalog repository setup, a watcher for global add-on syncs, the
 * initial Room load with the cached home showcase, brand catalog shelves, the dynamic featured
 * rotation and the genre lists. Network and database calls run on Dispatchers.IO, and results go
 * back into snapshot state through withContext(Dispatchers.Main) or on viewModelScope's own main
 * dispatcher. Overlapping loads are kept apart by stored jobs that are cancelled or checked, by
 * generation counters and by per-key loading flags set before each launch. Imports and updates
 * write to Room first, then refreshPlaylists and selectPlaylist reload what the screens show.
 */
package com.dalrotix.app.ui.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.MainActivity
import com.dalrotix.app.data.api.TmdbApiClient
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.api.fetchSeasonEpisodes
import com.dalrotix.app.data.api.getMovieDetails
import com.dalrotix.app.data.api.getMovieDetailsById
import com.dalrotix.app.data.api.XtreamApiClient
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.PlaylistType
import com.dalrotix.app.data.model.SeasonItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioMetaDetail
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.TmdbRepository
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.data.repository.UserAddonCatalogRepository
import com.dalrotix.app.util.SearchUtils
import com.dalrotix.app.util.StreamResolver
import com.dalrotix.app.util.TvUiUtils
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Global helper to normalize strings for searching */
fun String.normalize(): String = SearchUtils.normalize(this)

class DalroTixViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val STREAMING_CATALOG_MANIFEST_URL = "https://catalog.example/eyJsYW5nIjoicHQtQlIiLCJyZWdpb24iOiJCUiIsInBsYXRmb3JtcyI6WyJuZXRmbGl4IiwicHJpbWUiLCJkaXNuZXkiLCJtYXgiLCJhcHBsZXR2IiwicGFyYW1vdW50IiwiY3J1bmNoeXJvbGwiLCJodWx1IiwiYW1jcCIsImdsb2JvcGxheSJdLCJzdHVkaW9zIjpbIm1hcnZlbCIsInBpeGFyIiwid2FsdGRpc25leSIsImRpc25leWFuaW0iLCJsdWNhc2ZpbG0iLCJ3YXJuZXIiLCJ1bml2ZXJzYWwiLCJkcmVhbXdvcmtzIiwicGFyYW1vdW50Iiwic29ueSJdLCJiYXNlIjpbInRlbmRlbmNpYXMiLCJwb3B1bGFyZXMiLCJ0b3AiLCJlbl9lbWlzaW9uIiwiYW5pbWUiLCJnZW5lcm9zX3NlcmllcyJdLCJzdHJlYW1zIjpbImtuYWJlbiIsInRvcmxvY2siLCJibGFja2hvbGViYXkiLCJueWFhIiwieXRzIiwiZXp0diIsInJhcmJnIiwidG9ycmVudGluZGV4ZXIiLCJ0b3JyZW50aW9lcyJdfQ/manifest.json"

        /**
         * Target size passed to pickDistinctDynamicSpecs and the length of the per-slot spec and
         * item arrays built in ensureDynamicFeaturedCurrentPeriod; dynamicFeaturedSlots is created
         * with the same four entries.
         */
        private const val DYNAMIC_FEATURED_SLOT_COUNT = 4

        /** No máximo uma rotação das categorias dinâmicas por dia. */
        private const val DYNAMIC_ROTATION_INTERVAL_MS = 24 * 60 * 60 * 1000L

        /**
         * SharedPreferences file for the rotation state, separate from the file that holds the
         * hidden add-on rows.
         */
        private const val ROTATION_PREFS_NAME = "dalrotix_home_rotation_prefs"
        /**
         * Ids of the current period, comma-joined in slot order, for example
         * "studio_pixar,tmdb_new_releases,edit_top_movies,stream_max_s".
         */
        private const val KEY_ROTATION_CATEGORY_IDS = "dynamic_featured_category_ids_v2"
        /**
         * Older single-id key; still written with the first current id, and read only when the
         * list key is absent.
         */
        private const val KEY_ROTATION_CATEGORY_ID = "dynamic_featured_category_id"
        /**
         * Ids of the period before the current one, used as the second exclusion set when a new
         * period is drawn.
         */
        private const val KEY_ROTATION_PREVIOUS_IDS = "dynamic_featured_previous_ids_v2"
        /**
         * Start of the current period in epoch milliseconds; a rewrite inside the period stores
         * the same value again, so the period does not restart.
         */
        private const val KEY_ROTATION_TIMESTAMP_MS = "dynamic_featured_rotated_at_ms"
        private const val HOME_SHOWCASE_CACHE_ID = "__home_showcase__"

        /** Categorias automáticas: escolha a partir desta pool. */
        internal val DYNAMIC_CATEGORY_POOL: List<DynamicCategorySpec> = listOf(
            DynamicCategorySpec(
                "studio_marvel",
                "Coleção Marvel",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_marvel"
            ),
            DynamicCategorySpec(
                "stream_netflix_m",
                "Destaques na Netflix",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_netflix"
            ),
            DynamicCategorySpec(
                "tmdb_popular_movies",
                "Filmes populares",
                DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES
            ),
            DynamicCategorySpec(
                "tmdb_popular_series",
                "Séries populares",
                DynamicFeaturedSourceType.TMDB_POPULAR_SERIES
            ),
            DynamicCategorySpec(
                "studio_pixar",
                "Coleção Pixar",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_pixar"
            ),
            DynamicCategorySpec(
                "stream_prime_m",
                "Destaques no Prime Video",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_prime"
            ),
            DynamicCategorySpec(
                "tmdb_trending_series",
                "Séries em destaque",
                DynamicFeaturedSourceType.TMDB_TRENDING_SERIES
            ),
            DynamicCategorySpec(
                "tmdb_new_releases",
                "Lançamentos",
                DynamicFeaturedSourceType.TMDB_NEW_RELEASES
            ),
            DynamicCategorySpec(
                "stream_netflix_s",
                "Séries na Netflix",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_netflix"
            ),
            DynamicCategorySpec(
                "studio_warner",
                "Coleção Warner Bros.",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_warner"
            ),
            DynamicCategorySpec(
                "stream_disney_m",
                "Destaques no Disney+",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_disney"
            ),
            DynamicCategorySpec(
                "tmdb_trending_movies",
                "Filmes em destaque",
                DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES
            ),
            DynamicCategorySpec(
                "studio_waltdisney",
                "Coleção Walt Disney",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_waltdisney"
            ),
            DynamicCategorySpec(
                "stream_max_s",
                "Séries na Max (HBO)",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_max"
            ),
            DynamicCategorySpec(
                "studio_universal",
                "Coleção Universal",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_universal"
            ),
            DynamicCategorySpec(
                "stream_apple_s",
                "Destaques no Apple TV+",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_appletv"
            ),
            DynamicCategorySpec(
                "studio_dreamworks",
                "Coleção DreamWorks",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_dreamworks"
            ),
            DynamicCategorySpec(
                "edit_enemision",
                "Séries em Exibição",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_enemision"
            ),
            DynamicCategorySpec(
                "studio_lucasfilm",
                "Coleção Lucasfilm",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_lucasfilm"
            ),
            DynamicCategorySpec(
                "stream_paramount_m",
                "Destaques no Paramount+",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_paramount"
            ),
            DynamicCategorySpec(
                "studio_sony",
                "Coleção Sony Pictures",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_estudio_sony"
            ),
            DynamicCategorySpec(
                "edit_top_movies",
                "Mais Bem Avaliados",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "movie_cine_top"
            ),
            DynamicCategorySpec(
                "edit_anime_s",
                "Animes em Destaque",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_anime"
            ),
            DynamicCategorySpec(
                "stream_globoplay_s",
                "Destaques no Globoplay",
                DynamicFeaturedSourceType.CATALOG_SHELF,
                "series_tv_globoplay"
            )
        )

        // Specification of a dynamic featured category: an identifier, a title, a
        // source type and an optional catalog key.
        internal data class DynamicCategorySpec(
            val id: String,
            val title: String,
            val sourceType: DynamicFeaturedSourceType,
            val catalogKey: String? = null
        )

        /** The default callbacks: updatePlaylist's onComplete, then loadMoreMoviesForGenre's and loadMoreSeriesForGenre's. */
        fun syntheticLambda0() {}
        fun syntheticLambda1(hasMore: Boolean) {}
        fun syntheticLambda2(hasMore: Boolean) {}
    }

    /** Job que carrega os slots dinâmicos em destaque. */
    private var dynamicFeaturedJob: kotlinx.coroutines.Job? = null

    /** Momento da última verificação do período das categorias dinâmicas. */
    @Volatile
    internal var lastDynamicPeriodVerifiedAtMs: Long = 0L
    // Running featured-banner refresh; refreshFeaturedBanners either returns while it is active or
    // cancels it, depending on forceRefresh.
    private var refreshFeaturedBannersJob: kotlinx.coroutines.Job? = null

    // Room database handle shared by this class and its extension functions in the same package;
    // every DAO call in these files goes through it.
    internal val db: AppDatabase = AppDatabase.getDatabase(application)

    // ─── App State ───────────────────────────────────────────────────────────
    val playlists = mutableStateListOf<Playlist>()
    // Written synchronously by selectPlaylist before its load starts, so the UI sees the new id
    // while the lists still hold the old playlist's content.
    var activePlaylistId by mutableStateOf<String?>(null)
    // Incremented by each selectPlaylist call and passed to selectPlaylistWork, so that work can
    // be matched against the newest selection.
    internal var selectPlaylistGeneration: Long = 0L
    // Cancelled by the next selectPlaylist call before its own job is launched.
    private var selectPlaylistJob: Job? = null

    // Live channels of the active playlist; deletePlaylist clears it along with movies and
    // seriesList when the last playlist is removed.
    val channels = mutableStateListOf<LiveChannel>()

    // Movies of the active playlist; findLocalMovieStream scans a copy of it and findMovieById
    // checks it first.
    val movies = mutableStateListOf<MovieItem>()

    // Series of the active playlist; findLocalSeries scans a copy of it when the clean-title map
    // gives no confirmed hit.
    val seriesList = mutableStateListOf<SeriesItem>()

    // Replaced as a whole from favoriteDao().getAllFavorites() by loadInitialData and, through
    // applyFavoritesSnapshot, by refreshFavorites.
    val favorites = mutableStateListOf<FavoriteItem>()
    // loadInitialData fills this from getAllHistory() as stored, while refreshHistory passes a
    // list with LIVE entries filtered out.
    val history = mutableStateListOf<HistoryItem>()
    // Filled from historyDao().getContinueWatchingHistory() at start and from loadContinueWatching
    // on each refreshHistory.
    val continueWatching = mutableStateListOf<HistoryItem>()
    /** Catalog bundles from user add-ons. */
    val userAddonBundles = mutableStateListOf<UserAddonCatalogBundle>()
    /** Add-on `playlistId`s excluded from the home screen (per-device preference). */
    var hiddenUserAddonHomeIds by mutableStateOf<Set<String>>(loadHiddenUserAddonHomeIds())
    // True while refreshUserAddonCatalogs is discovering bundles; reset in finally even when
    // discovery throws.
    var isLoadingUserAddons by mutableStateOf(false)

    /** Cache de metadados de séries por ID. */
    internal val seriesMetadataCache = ConcurrentHashMap<String, SeriesItem>()
    /**
     * ConcurrentHashMap allows access from several threads but rejects null keys and null values.
     * A missing entry must be represented by leaving the key out.
     */
    // Fast lookup maps for O(1) local availability checks by cleaned title
    internal val movieCleanMap = ConcurrentHashMap<String, MovieItem>()
    // Keyed by the first element of SmartMatch.cleanTitle(name); a hit is returned only after
    // evaluateMatch confirms it, so a colliding or outdated key falls through to the full scan.
    internal val seriesCleanMap = ConcurrentHashMap<String, SeriesItem>()

    // ─── Search State ────────────────────────────────────────────────────────
    var searchQuery by mutableStateOf("")
    // Cancelled on every query change, which together with the 350 ms delay inside the job lets
    // only the last query of a quick burst reach TMDB.
    private var searchJob: Job? = null

    val searchChannels = mutableStateListOf<LiveChannel>()

    val searchMovies = mutableStateListOf<MovieItem>()

    val searchSeries = mutableStateListOf<SeriesItem>()

    // Pairs of a series and one of its episodes; onSearchQueryChanged only clears this list and
    // searchChannels, it never adds to them.
    val searchEpisodes = mutableStateListOf<Pair<SeriesItem, EpisodeItem>>()

    // True from the start of a search job until its finally block; set false at once when the
    // query becomes blank.
    var isSearching by mutableStateOf(false)

    // ─── UI State ────────────────────────────────────────────────────────────
    var isLoading by mutableStateOf(false)
    // Starts true so the home screen shows its loader; loadInitialData clears it once banners are
    // present, and refreshFeaturedBanners clears it in finally.
    var isLoadingFeaturedBanners by mutableStateOf(true)
    // Set to a user-facing message by failed imports, updates and deletions; imports and updates
    // clear it when they start, and clearError clears it on demand.
    var errorMessage by mutableStateOf<String?>(null)

    // TMDB content
    val featuredBannerItems = mutableStateListOf<HeroBannerItem>()
    // TMDB lists with several readers: preloadHomeShowcaseFromCache fills them only when empty,
    // resolveItemsForDynamicSpec and prepareDynamicFeaturedTmdbExplore use them as page-1 data,
    // and findMovieById searches them.
    val trendingMovies = mutableStateListOf<MovieItem>()

    val popularMovies = mutableStateListOf<MovieItem>()

    val popularSeries = mutableStateListOf<SeriesItem>()

    val newReleases = mutableStateListOf<MovieItem>()

    // Brand carousels searched by findMovieById and findSeriesById after the home category
    // carousels.
    val brandCatalogCarousels = mutableStateListOf<CategoryCarouselItem>()

    // Category carousels of the home screen; the id lookups search their movie and series lists.
    val homeCategoryCarousels = mutableStateListOf<CategoryCarouselItem>()
    val homePreviewMovies = mutableStateListOf<MovieItem>()
    val homePreviewSeries = mutableStateListOf<SeriesItem>()

    // Held as one MutableState whose value is replaced by a new set, so observers see each change;
    // favorites with a null contentId are left out of it.
    val favoriteIdsSet: MutableState<Set<String>> = mutableStateOf(emptySet())
    // Normalized catalog entries from the manifest; resolveItemsForDynamicSpec and
    // findHomeCatalogEntry fall back to the repository's defaults when a key is not here.
    val homeCatalogEntries = mutableStateListOf<NormalizedCatalogEntry>()
    // Fetched shelves by entry key such as "movie_cine_<platform>" or
    // "series_tv_estudio_<studio>"; a key present here counts as loaded and is not fetched again
    // by the ensure methods.
    val homeCatalogShelves = mutableStateMapOf<String, CategoryCarouselItem>()
    // Set to true before a shelf load is launched, so a second request for the same key returns
    // early; this file only sets it, and the launched loaders receive the key.
    val homeCatalogLoadingKeys = mutableStateMapOf<String, Boolean>()
    // Keys for which a fetch has been tried; resolveItemsForDynamicSpec sets it after its own
    // shelf fetch.
    val homeCatalogAttemptedKeys = mutableStateMapOf<String, Boolean>()
    // An exhausted key counts as ready in selectHomePlatform, selectHomeStudio and
    // ensureHomeBrandLoaded, and ensureHomeCatalogLoaded never loads it again.
    val homeCatalogExhaustedKeys = mutableStateMapOf<String, Boolean>()
    // Only an explicit false stops loadMoreHomeCatalog, so a key with no entry still allows
    // paging; resolveItemsForDynamicSpec stores supportsSkip combined with at least 15 raw
    // results.
    val homeCatalogHasMoreKeys = mutableStateMapOf<String, Boolean>()
    // Default platform id; selectHomePlatform turns an id into the keys "movie_cine_<id>" and
    // "series_tv_<id>".
    var selectedHomePlatformId by mutableStateOf("netflix")
    var isLoadingHomePlatform by mutableStateOf(false)
    // Default studio id; selectHomeStudio turns "marvel" into "movie_cine_estudio_marvel", the
    // same key the studio_marvel pool entry reads.
    var selectedHomeStudioId by mutableStateOf("marvel")
    var isLoadingHomeStudio by mutableStateOf(false)
    /**
     * Per-platform and per-studio generation counters. Each new load gets a value larger than any
     * earlier one and passes it to the loader, so a later selection can be told apart from an
     * earlier one. Bumped only when a load is actually started, not when both shelves are already
     * ready.
     */
    internal var selectPlatformGeneration: Long = 0L
    internal var selectStudioGeneration: Long = 0L

    /** Categorias dinâmicas em destaque (TMDB + vitrines do catálogo). */
    val dynamicFeaturedSlots = mutableStateListOf(
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true),
        DynamicFeaturedState(isLoading = true)
    )

    /** Listas do Explorar TMDB. */
    val dynamicTmdbExploreMovies = mutableStateListOf<MovieItem>()
    val dynamicTmdbExploreSeries = mutableStateListOf<SeriesItem>()
    // Guard for loadMoreDynamicFeaturedTmdb; set to true before the page coroutine starts so
    // repeated calls are ignored while it runs, and shared by every slot.
    var isLoadingDynamicTmdbExplore by mutableStateOf(false)
    /**
     * TMDB pages are numbered from 1, so 1 is the first page to request, not 0. Pages above 10
     * are never requested.
     */
    internal var dynamicTmdbExploreNextPage = 1

    val tmdbMovieGenres = mutableStateListOf<TmdbGenre>()
    val tmdbSeriesGenres = mutableStateListOf<TmdbGenre>()
    // Genre id to its loaded items; a non-empty list makes ensureMovieGenreLoaded return without
    // fetching.
    val tmdbMoviesByGenre = mutableStateMapOf<Int, List<MovieItem>>()
    val tmdbSeriesByGenre = mutableStateMapOf<Int, List<SeriesItem>>()
    /**
     * Same per-genre flags as the public genre maps.
     */
    val loadingMovieGenres = mutableStateMapOf<Int, Boolean>()
    val loadingSeriesGenres = mutableStateMapOf<Int, Boolean>()
    /** Página TMDB atual por gênero. */
    internal val movieGenreCurrentPage = ConcurrentHashMap<Int, Int>()
    // An absent genre id is read as page 1 by loadMoreMoviesForGenre and loadMoreSeriesForGenre,
    // so their first call asks for page 2.
    internal val seriesGenreCurrentPage = ConcurrentHashMap<Int, Int>()

    // Signature of the global M3U playlists at the last reselection; null until
    // onGlobalM3uUpdatedFromSync reselects, so its first call always counts as a change.
    internal var lastMergedGlobalM3uSnapshot: Map<String, String>? = null

    // The set from getStringSet is copied with toSet because SharedPreferences forbids changing
    // the returned instance; any failure, such as a stored value of another type, gives an empty
    // set.
    private fun loadHiddenUserAddonHomeIds(): Set<String> {
        return try {
            getApplication<Application>()
                .getSharedPreferences("dalrotix_user_addon_prefs", Context.MODE_PRIVATE)
                .getStringSet("hidden_home_carousel_ids", emptySet())
                ?.toSet() ?: emptySet()
        } catch (_: Throwable) {
            emptySet()
        }
    }

    // Writes a HashSet copy and commits it asynchronously with apply; failures are swallowed, so
    // the in-memory set can then differ from what is stored.
    private fun saveHiddenUserAddonHomeIds(ids: Set<String>) {
        try {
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
        // Flips membership: with {"a"} hidden, toggling "a" gives {} and toggling "b" gives {"a",
        // "b"}; the state is assigned before saving, so the UI updates even if the save fails.
        val cur = hiddenUserAddonHomeIds
        val next = if (playlistId in cur) cur - playlistId else cur + playlistId
        hiddenUserAddonHomeIds = next
        saveHiddenUserAddonHomeIds(next)
    }

    // Writes only when the id is hidden, so deleting a visible playlist leaves the preferences
    // untouched.
    private fun removeHiddenUserAddonHomeId(playlistId: String) {
        if (playlistId in hiddenUserAddonHomeIds) {
            val next = hiddenUserAddonHomeIds - playlistId
            hiddenUserAddonHomeIds = next
            saveHiddenUserAddonHomeIds(next)
        }
    }

    /** State of the first slot, or a default state when there are no slots. */
    val dynamicFeaturedState: DynamicFeaturedState
        get() = dynamicFeaturedSlots.firstOrNull() ?: DynamicFeaturedState()

    // These run in order on the main thread; each loader called here launches its own coroutine,
    // so construction does not wait for any of their results.
    init {
        StreamingCatalogRepository.initialize(application)
        observeGlobalAddonSync()
        loadInitialData()
        loadStreamingBrandCatalogs()
        ensureDynamicFeaturedCurrentPeriod()

        // In D-pad mode the genre loads are delayed and staggered.
        if (com.dalrotix.app.util.TvUiUtils.isDpadModeActive().value) {
            // In D-pad mode the movie genre list is requested 1.8 s after construction and the
            // series list 0.4 s after that, leaving the startup loads above to run first;
            // otherwise both are requested at once.
            viewModelScope.launch {
                kotlinx.coroutines.delay(1800)
                ensureMovieGenresLoaded()
                kotlinx.coroutines.delay(400)
                ensureSeriesGenresLoaded()
            }
        } else {
            ensureMovieGenresLoaded()
            ensureSeriesGenresLoaded()
        }
    }

    /**
     * Picks up to [count] specs with distinct ids: seeds first, then random pool entries outside both
     * exclusion sets, then outside [excludeIds] only, then anything still unused.
     */
    private fun pickDistinctDynamicSpecs(
        count: Int,
        excludeIds: Set<String>,
        secondaryExcludeIds: Set<String>,
        seedSpecs: List<DynamicCategorySpec> = emptyList()
    ): List<DynamicCategorySpec> {
        // usedIds rejects repeats across seeds and all passes, so a spec appears at most once even
        // when it qualifies in several passes.
        val picked = ArrayList<DynamicCategorySpec>(count)
        val usedIds = HashSet<String>()
        // Seeds keep their given order; only the random passes below shuffle.
        for (spec in seedSpecs) {
            if (picked.size >= count) break
            if (usedIds.add(spec.id)) picked.add(spec)
        }

        // Shuffles the candidates and takes them in that order until count is reached, so two
        // calls with the same input can return different specs.
        fun fillFrom(candidates: List<DynamicCategorySpec>) {
            for (spec in candidates.shuffled()) {
                if (picked.size >= count) break
                if (usedIds.add(spec.id)) picked.add(spec)
            }
        }

        // First pass avoids both sets. With the 24 pool entries, 4 current and 4 previous distinct
        // ids excluded, 16 candidates remain, so a count of 4 is filled here.
        fillFrom(
            DYNAMIC_CATEGORY_POOL.filter {
                it.id !in excludeIds && it.id !in secondaryExcludeIds && it.id !in usedIds
            }
        )
        // Second pass allows ids of the older period again while still avoiding the first
        // exclusion set.
        if (picked.size < count) {
            fillFrom(DYNAMIC_CATEGORY_POOL.filter { it.id !in excludeIds && it.id !in usedIds })
        }
        // Last pass drops both exclusions, so the result reaches count whenever the pool holds
        // that many distinct ids.
        if (picked.size < count) {
            fillFrom(DYNAMIC_CATEGORY_POOL.filter { it.id !in usedIds })
        }
        // At most count specs; fewer only when the pool holds fewer distinct ids than count.
        return picked.take(count)
    }

    // Decides whether the featured slots keep their categories or get a new set, and does the
    // picking, saving and loading in one background job. A call is dropped while that job runs, or
    // when every slot has items and the last check is under five minutes old.
    fun ensureDynamicFeaturedCurrentPeriod() {
        val now = System.currentTimeMillis()
        // Skip when all slots are filled and the period was verified less than 5 minutes ago.
        val slotsReady = dynamicFeaturedSlots.size >= 4 &&
            dynamicFeaturedSlots.indices.all { index ->
                val state = dynamicFeaturedSlots[index]
                // A slot counts as ready only with items and not loading; one empty or loading
                // slot lets every call through.
                state.items.isNotEmpty() && !state.isLoading
            }
        // lastDynamicPeriodVerifiedAtMs stays 0 until the first job starts, so the first call
        // never skips.
        if (slotsReady && lastDynamicPeriodVerifiedAtMs > 0L) {
            val elapsed = now - lastDynamicPeriodVerifiedAtMs
            // Example: checked at t and called again at t + 120000 ms gives 120000, inside 0 until
            // 300000, so it returns; a negative elapsed from a clock change does not skip.
            if (elapsed in 0L until 300_000L) return
        }
        // A running job is never cancelled or replaced; the new call is simply dropped.
        if (dynamicFeaturedJob?.isActive == true) return
        dynamicFeaturedJob = viewModelScope.launch(Dispatchers.IO) {
            // Stamped at job start and used below as "now" for both the period test and the new
            // timestamp, so the two agree.
            lastDynamicPeriodVerifiedAtMs = System.currentTimeMillis()
            try {
                val prefs = getApplication<Application>().getSharedPreferences(ROTATION_PREFS_NAME, Context.MODE_PRIVATE)
                // An earlier version kept one id under the single key; it seeds the list when no
                // list is stored.
                val savedIds = prefs.getString(KEY_ROTATION_CATEGORY_IDS, null)?.split(',')?.filter { it.isNotBlank() }
                    ?: listOfNotNull(prefs.getString(KEY_ROTATION_CATEGORY_ID, null))
                // A missing or empty value gives an empty list, so the first rotation's first pass
                // excludes only the saved ids.
                val previousIds = prefs.getString(KEY_ROTATION_PREVIOUS_IDS, null)?.split(',')?.filter { it.isNotBlank() }.orEmpty()
                // 0 when never rotated, which makes isWithin24h false and forces a fresh draw.
                val rotatedAt = prefs.getLong(KEY_ROTATION_TIMESTAMP_MS, 0L)
                // Example: rotated at 1000000 and checked at 1000000 + 86399999 is still inside
                // the period; one millisecond later, or a check time earlier than the stamp, means
                // the period has passed.
                val isWithin24h = rotatedAt > 0L &&
                    lastDynamicPeriodVerifiedAtMs - rotatedAt in 0L until DYNAMIC_ROTATION_INTERVAL_MS
                // alreadyMatchesInMemory gets the period flag and saved ids on the main thread; a
                // true result ends the job before any pick, preference write or fetch.
                if (withContext(Dispatchers.Main) { alreadyMatchesInMemory(isWithin24h, savedIds) }) return@launch
                // Within the period the saved categories come back in their order. Once it has
                // passed, new ones are drawn that avoid those just shown and, while the pool
                // allows, those of the period before.
                val savedSpecs = savedIds.mapNotNull { id -> DYNAMIC_CATEGORY_POOL.firstOrNull { it.id == id } }
                // Inside the period the saved specs are seeds with no exclusions, so the same
                // categories return in slot order; ids no longer in the pool were dropped by
                // mapNotNull above and their slots are filled at random.
                val primarySpecs = if (isWithin24h) {
                    pickDistinctDynamicSpecs(DYNAMIC_FEATURED_SLOT_COUNT, emptySet(), emptySet(), savedSpecs)
                } else {
                    // After the period no seeds are given, so all four are drawn at random,
                    // avoiding the ids just shown and, while the pool allows, those of the period
                    // before.
                    pickDistinctDynamicSpecs(DYNAMIC_FEATURED_SLOT_COUNT, savedIds.toSet(), previousIds.toSet())
                }
                val primaryIds = primarySpecs.map { it.id }
                // Writes after every new draw, and inside a period only when the picked ids differ
                // from the stored list, as when a stored id left the pool.
                if (!isWithin24h || primaryIds != savedIds) {
                    // Inside the period the previous ids and the timestamp are written back
                    // unchanged; on a new draw the finished ids become the previous ones and the
                    // timestamp becomes this check's time.
                    prefs.edit()
                        .putString(KEY_ROTATION_CATEGORY_IDS, primaryIds.joinToString(","))
                        .putString(KEY_ROTATION_CATEGORY_ID, primaryIds.firstOrNull())
                        .putString(KEY_ROTATION_PREVIOUS_IDS, (if (isWithin24h) previousIds else savedIds).joinToString(","))
                        .putLong(KEY_ROTATION_TIMESTAMP_MS, if (isWithin24h) rotatedAt else lastDynamicPeriodVerifiedAtMs)
                        .apply()
                }
                // The chosen specs go to applyPrimarySpecs on the main thread before any items are
                // fetched.
                withContext(Dispatchers.Main) { applyPrimarySpecs(primarySpecs) }
                // One entry per slot; a slot that initialResults does not return stays null with
                // an empty item list.
                val finalSpecs = arrayOfNulls<DynamicCategorySpec>(DYNAMIC_FEATURED_SLOT_COUNT)
                val finalItems = Array(DYNAMIC_FEATURED_SLOT_COUNT) { emptyList<DynamicFeaturedItem>() }
                // initialResults yields a spec and its items per slot index, copied into the
                // arrays by position.
                initialResults(primarySpecs).forEachIndexed { slot, (spec, items) ->
                    finalSpecs[slot] = spec
                    finalItems[slot] = items
                }
                // DynamicFeaturedSnapshot is built and invoked on the main thread; its returned
                // slot states drive the backdrop pass that follows.
                val slots = withContext(Dispatchers.Main) {
                    DynamicFeaturedSnapshot(finalSpecs, finalItems, this@DalroTixViewModel)()
                }
                // Backdrops are fetched slot by slot back on the IO dispatcher; slots without
                // items are skipped.
                slots.forEachIndexed { slot, state ->
                    if (state.items.isNotEmpty()) enrichDynamicFeaturedBackdrops(slot, state.categoryId, state.items)
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled job ends as cancelled instead of being logged and
                // resetting the slots.
                throw e
            } catch (e: Exception) {
                Log.w("DalroTixViewModel", "Dynamic featured rotation failed: ${e.message}")
                // Any other failure is logged and resetSlotsLoaded runs on the main thread.
                withContext(Dispatchers.Main) { resetSlotsLoaded() }
            }
        }
    }

    // Resolves the items of a dynamic featured category. Cached lists and shelves are read on the
    // main thread; when they are empty the items are fetched from the catalog or TMDB repositories.
    internal suspend fun resolveItemsForDynamicSpec(spec: Companion.DynamicCategorySpec): List<DynamicFeaturedItem> {
        // Each branch is wrapped, so a failing source gives an empty list for that spec alone
        // instead of failing the whole rotation.
        return try {
            when (spec.sourceType) {
                DynamicFeaturedSourceType.CATALOG_SHELF -> {
                    // A catalog spec without a key yields no items.
                    val key = spec.catalogKey ?: return emptyList()
                    // Snapshot maps and lists are read and written on the main thread; the network
                    // fetch between those hops runs on the caller's dispatcher.
                    val existing = withContext(Dispatchers.Main) { homeCatalogShelves[key] }
                    val carousel =
                        existing ?: run {
                            // Loaded entries are used first, then the repository's manifest
                            // entries when none are loaded, then the built-in defaults when the
                            // key is missing from both.
                            val entries =
                                withContext(Dispatchers.Main) { homeCatalogEntries.toList() }
                                    .ifEmpty { StreamingCatalogRepository.getManifestEntries() }
                            val entry =
                                entries.firstOrNull { it.key == key }
                                    ?: StreamingCatalogRepository.buildDefaultEntries().firstOrNull { it.key == key }
                                    ?: return emptyList()
                            // Offset 0 asks for the first page; a null result yields no items and
                            // leaves the shelf maps unchanged.
                            val fetched = StreamingCatalogRepository.fetchCatalogShelf(entry, 0) ?: return emptyList()
                            withContext(Dispatchers.Main) {
                                // The fetched shelf is stored under its key, so the home screen
                                // and later rotations reuse it instead of fetching again.
                                homeCatalogShelves[key] = fetched.carousel
                                homeCatalogAttemptedKeys[key] = true
                                // Example: a catalog with skip support that returned 20 raw items
                                // is marked as having more; one that returned 12, or that lacks
                                // skip support, is not.
                                homeCatalogHasMoreKeys[key] = fetched.entry.supportsSkip && fetched.rawCount >= 15
                            }
                            fetched.carousel
                        }
                    // Series shelves map their series list and every other shelf its movie list,
                    // with the spec title as category for items that have none.
                    if (carousel.type == ContentType.SERIES) {
                        carousel.series.map { it.toDynamicFeaturedItem(spec.title) }
                    } else {
                        carousel.movies.map { it.toDynamicFeaturedItem(spec.title) }
                    }
                }
                // The numeric category codes match loadMoreDynamicFeaturedTmdb: -1 trending, -2
                // popular, -4 new releases; page 1 is fetched only when the in-memory list is
                // empty.
                DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES -> {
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
                // There is no in-memory trending series list, so this source always fetches page
                // 1.
                DynamicFeaturedSourceType.TMDB_TRENDING_SERIES -> {
                    TmdbRepository
                        .getSeriesByCategory(-1, spec.title, 1)
                        .map { it.toDynamicFeaturedItem(spec.title) }
                }
            }
        } catch (e: Exception) {
            Log.w("DalroTixViewModel", "Dynamic featured spec ${spec.id} failed: ${e.message}")
            emptyList()
        }
    }

    // Looks up TMDB backdrops for the first items of one slot and hands the found ones, keyed by
    // item id, to applyEnrichedBackdrops on the main thread together with the slot index and
    // category id. Nothing is applied when no item gains a backdrop.
    internal suspend fun enrichDynamicFeaturedBackdrops(
        slotIndex: Int,
        categoryId: String,
        items: List<DynamicFeaturedItem>
    ) {
        // The D-pad flag selects the lighter path: at most 6 items are considered and only 3 of
        // them looked up, one after another.
        val isLiteDensity = TvUiUtils.isDpadModeActive().value
        // Items that already have a preferred backdrop are not looked up again; when none remain
        // the method does nothing.
        val targets = items
            .take(if (isLiteDensity) 6 else 10)
            .filter { it.preferredBackdropUrl == null }
        if (targets.isEmpty()) return

        val backdrops = HashMap<String, String>()
        if (isLiteDensity) {
            // In D-pad mode only a few items are looked up, one at a time with a short pause.
            targets.take(3).forEach { item ->
                try {
                    // A TMDB id parsed from the item id allows a direct details call; without one
                    // a title and year search is made, passing the id as an IMDb id when it starts
                    // with "tt".
                    val tmdbId = TmdbApiClient.extractTmdbIdFromString(item.id)
                    val imdbId = item.id.takeIf { it.startsWith("tt", ignoreCase = true) }
                    val details = if (item.type == ContentType.SERIES) {
                        tmdbId?.let { TmdbApiClient.getSeriesDetailsById(it) }
                            ?: TmdbApiClient.getSeriesDetails(item.title, item.year, imdbId)
                    } else {
                        tmdbId?.let { TmdbApiClient.getMovieDetailsById(it) }
                            ?: TmdbApiClient.getMovieDetails(item.title, item.year, imdbId)
                    }
                    // A backdrop is kept only when non-blank and different from the poster, so an
                    // item is never given its poster as a backdrop.
                    details?.backdrop?.takeIf { it.isNotBlank() && it != item.posterUrl }?.let {
                        backdrops[item.id] = it
                    }
                } catch (_: Exception) {
                }
                // The pause follows every lookup, failed or not, so three lookups take at least
                // 360 ms.
                delay(120)
            }
            if (backdrops.isEmpty()) return
            withContext(Dispatchers.Main) {
                applyEnrichedBackdrops(slotIndex, categoryId, backdrops)
            }
            return
        }

        // All lookups run in parallel and coroutineScope waits for every one; each catches its own
        // exception and returns null, so one failure does not cancel the others.
        coroutineScope {
            targets.map { item ->
                async {
                    try {
                        val tmdbId = TmdbApiClient.extractTmdbIdFromString(item.id)
                        val imdbId = item.id.takeIf { it.startsWith("tt", ignoreCase = true) }
                        val details = if (item.type == ContentType.SERIES) {
                            tmdbId?.let { TmdbApiClient.getSeriesDetailsById(it) }
                                ?: TmdbApiClient.getSeriesDetails(item.title, item.year, imdbId)
                        } else {
                            tmdbId?.let { TmdbApiClient.getMovieDetailsById(it) }
                                ?: TmdbApiClient.getMovieDetails(item.title, item.year, imdbId)
                        }
                        details?.backdrop?.takeIf { it.isNotBlank() && it != item.posterUrl }?.let {
                            item.id to it
                        }
                    } catch (_: Exception) {
                        null
                    }
                }
            }.awaitAll().filterNotNull().forEach { (id, url) -> backdrops[id] = url }
        }

        if (backdrops.isEmpty()) return
        withContext(Dispatchers.Main) {
            applyEnrichedBackdrops(slotIndex, categoryId, backdrops)
        }
    }

    // The category falls back to the slot title when the movie's own is blank; the original item
    // is kept on the result so it can be opened without another lookup.
    private fun MovieItem.toDynamicFeaturedItem(categoryTitle: String) = DynamicFeaturedItem(
        id = id,
        title = name,
        type = ContentType.MOVIE,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl,
        year = year,
        rating = rating,
        category = category.ifBlank { categoryTitle },
        description = description,
        movieItem = this
    )

    // Same mapping for series, typed SERIES and keeping the item as seriesItem.
    private fun SeriesItem.toDynamicFeaturedItem(categoryTitle: String) = DynamicFeaturedItem(
        id = id,
        title = name,
        type = ContentType.SERIES,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl,
        year = year,
        rating = rating,
        category = category.ifBlank { categoryTitle },
        description = description,
        seriesItem = this
    )

    // Seeds the explore lists with what the slot already shows and sets the next page to 2, since
    // those lists hold page 1. Both lists are cleared first, so only one kind is listed at a time.
    fun prepareDynamicFeaturedTmdbExplore(state: DynamicFeaturedState) {
        dynamicTmdbExploreNextPage = 2
        if (state.sourceType == DynamicFeaturedSourceType.TMDB_POPULAR_SERIES ||
            state.sourceType == DynamicFeaturedSourceType.TMDB_TRENDING_SERIES
        ) {
            dynamicTmdbExploreMovies.clear()
            dynamicTmdbExploreSeries.clear()
            val sourceItems = when (state.sourceType) {
                // Popular series reuse popularSeries; trending series take the slot's own items.
                DynamicFeaturedSourceType.TMDB_POPULAR_SERIES -> popularSeries.toList()
                else -> state.items.mapNotNull { it.seriesItem }
            }
            dynamicTmdbExploreSeries.addAll(sourceItems.distinctBy { it.id })
        } else {
            dynamicTmdbExploreSeries.clear()
            dynamicTmdbExploreMovies.clear()
            // Catalog shelf slots fall to the else branch and use the slot's movie items.
            val sourceItems = when (state.sourceType) {
                DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES -> trendingMovies.toList()
                DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES -> popularMovies.toList()
                DynamicFeaturedSourceType.TMDB_NEW_RELEASES -> newReleases.toList()
                else -> state.items.mapNotNull { it.movieItem }
            }
            // Duplicates by id are dropped; 20 items with two sharing an id give 19 rows.
            dynamicTmdbExploreMovies.addAll(sourceItems.distinctBy { it.id })
        }
    }


    fun loadMoreDynamicFeaturedTmdb(state: DynamicFeaturedState) {
        // Ignored while any explore page is loading.
        if (isLoadingDynamicTmdbExplore) return
        // Page 10 is the last one requested; a next page of 11 returns here.
        if (dynamicTmdbExploreNextPage > 10) return
        
        val effectiveType = when (state.sourceType) {
            DynamicFeaturedSourceType.TMDB_TRENDING_MOVIES, DynamicFeaturedSourceType.TMDB_TRENDING_SERIES -> -1
            DynamicFeaturedSourceType.TMDB_POPULAR_MOVIES, DynamicFeaturedSourceType.TMDB_POPULAR_SERIES -> -2
            DynamicFeaturedSourceType.TMDB_NEW_RELEASES -> -4
            // Catalog shelves have no TMDB paging, and this return happens before the loading flag
            // is set.
            DynamicFeaturedSourceType.CATALOG_SHELF -> return
        }
        val isSeries = state.sourceType == DynamicFeaturedSourceType.TMDB_POPULAR_SERIES || state.sourceType == DynamicFeaturedSourceType.TMDB_TRENDING_SERIES
        
        // The page is captured before launch; this method neither advances
        // dynamicTmdbExploreNextPage nor clears the loading flag.
        val page = dynamicTmdbExploreNextPage
        isLoadingDynamicTmdbExplore = true
        
        viewModelScope.launch {
            loadMoreDynamicFeaturedTmdbPage(isSeries, effectiveType, state, page, this@DalroTixViewModel)
        }
    }

    private fun observeGlobalAddonSync() {
        // Collects for the life of viewModelScope; each later sync version is handed to
        // GlobalAddonSyncCollector.
        viewModelScope.launch {
            GlobalAddonSyncManager.globalM3uSyncVersion
                .drop(1) // Skip the current value, only react to later changes
                .collect(GlobalAddonSyncCollector(this@DalroTixViewModel))
        }
    }

    fun loadStreamingBrandCatalogs() {
        // Two phases on IO: cached manifest entries and cached shelves are applied first, then the
        // network manifest replaces the entries and fresh shelves are fetched.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // With no cached manifest the repository's built-in default entries stand in.
                val entries = StreamingCatalogRepository.getCachedManifestEntriesSync()
                    ?: StreamingCatalogRepository.buildDefaultEntries()
                val cachedShelves = StreamingCatalogRepository.getAllCachedShelves(entries)
                withContext(Dispatchers.Main) { applyCachedBrandCatalogs(entries, cachedShelves) }
                val manifestEntries = StreamingCatalogRepository.getManifestEntries()
                withContext(Dispatchers.Main) { replaceHomeCatalogEntries(manifestEntries) }

                // In D-pad mode no launch shelves are fetched, only the brand shelves.
                val isPerfMode = TvUiUtils.isDpadModeActive().value

                // In D-pad mode no entries are loaded as launch shelves.
                val launchableKeys = setOf("tv_enemision", "cine_tendencias", "tv_tendencias", "cine_popular", "tv_popular")
                val launchEntries = if (isPerfMode) {
                    emptyList()
                } else {
                    manifestEntries.filter { it.id in launchableKeys }
                }

                // fetchBrandShelves returns platform and launch shelves as a pair; both are
                // applied in one main-thread step, with the platform set also passed on its own.
                val (platformShelves, launchShelves) =
                    coroutineScope { fetchBrandShelves(launchEntries, manifestEntries) }
                val allCached = platformShelves + launchShelves
                withContext(Dispatchers.Main) { applyBrandShelves(allCached, platformShelves) }
            } catch (e: Exception) {
                Log.w("DalroTixViewModel", "Error loading streaming brand catalogs: ${e.message}")
                // On failure the platform loading state is cleared and any cached shelves applied
                // in the first phase stay.
                withContext(Dispatchers.Main) { clearHomePlatformLoading() }
            }
        }
    }

    fun selectHomePlatform(platformId: String) {
        // The selection is stored first, so the UI switches even when no load is started.
        selectedHomePlatformId = platformId
        val movieKey = "movie_cine_$platformId"
        val seriesKey = "series_tv_$platformId"
        // A side counts as ready when its shelf exists or its key is exhausted; only with both
        // ready does the method stop without loading.
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) {
            isLoadingHomePlatform = false
            return
        }
        
        // Bumped only here, before launch, so the load started last carries the largest
        // generation.
        selectPlatformGeneration += 1
        val generation = selectPlatformGeneration
        isLoadingHomePlatform = true
        
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // SelectHomePlatformLoad receives both keys and the generation on the IO dispatcher.
            SelectHomePlatformLoad(platformId, this@DalroTixViewModel, movieKey, seriesKey, generation).run()
        }
    }

    fun selectHomeStudio(studioId: String) {
        // Same flow as selectHomePlatform, with keys "movie_cine_estudio_<id>" and
        // "series_tv_estudio_<id>" and its own counter.
        selectedHomeStudioId = studioId
        val movieKey = "movie_cine_estudio_$studioId"
        val seriesKey = "series_tv_estudio_$studioId"
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) {
            isLoadingHomeStudio = false
            return
        }
        
        selectStudioGeneration += 1
        val generation = selectStudioGeneration
        isLoadingHomeStudio = true
        
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            SelectHomeStudioLoad(studioId, this@DalroTixViewModel, movieKey, seriesKey, generation).run()
        }
    }

    fun ensureHomeBrandLoaded(group: CatalogGroup, entityId: String) {
        // Studios add the "estudio_" prefix: "pixar" in STUDIO gives "movie_cine_estudio_pixar"
        // and "series_tv_estudio_pixar"; any other group uses the id as is.
        val devKey = if (group == CatalogGroup.STUDIO) "estudio_$entityId" else entityId
        val movieKey = "movie_cine_$devKey"
        val seriesKey = "series_tv_$devKey"
        val movieReady = homeCatalogShelves.containsKey(movieKey) || homeCatalogExhaustedKeys[movieKey] == true
        val seriesReady = homeCatalogShelves.containsKey(seriesKey) || homeCatalogExhaustedKeys[seriesKey] == true
        if (movieReady && seriesReady) return

        // Both keys are marked loading before launch even when one side was already ready; no
        // generation is used here.
        homeCatalogLoadingKeys[movieKey] = true
        homeCatalogLoadingKeys[seriesKey] = true

        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            HomeBrandLoader(group, entityId, this@DalroTixViewModel, movieKey, seriesKey)()
        }
    }

    fun ensureHomeCatalogLoaded(entry: NormalizedCatalogEntry) {
        val key = entry.key
        // Returns when the key is loaded, loading or exhausted, so repeated calls from
        // recomposition start at most one load per key at a time.
        if (homeCatalogShelves.containsKey(key) || homeCatalogLoadingKeys[key] == true || homeCatalogExhaustedKeys[key] == true) return
        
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
        // Needs skip support, a hasMore flag not set to false, no load in progress and an existing
        // shelf.
        if (!entry.supportsSkip || homeCatalogHasMoreKeys[key] == false || homeCatalogLoadingKeys[key] == true) return
        val shelf = homeCatalogShelves[key] ?: return
        // The skip is the number of items already in the shelf: a movie shelf of 30 asks for items
        // from offset 30.
        val skip = (if (entry.type == "series") shelf.series else shelf.movies).size
        homeCatalogLoadingKeys[key] = true
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadMoreHomeCatalogPage(entry, skip, key)
        }
    }

    fun ensureMovieGenresLoaded() {
        // Returns when genres exist; the fetched list replaces the current contents.
        if (tmdbMovieGenres.isNotEmpty()) return
        viewModelScope.launch {
            val cats = TmdbRepository.getDynamicMovieCategories()
            tmdbMovieGenres.clear()
            tmdbMovieGenres.addAll(cats)
        }
    }


    fun ensureSeriesGenresLoaded() {
        if (tmdbSeriesGenres.isNotEmpty()) return
        viewModelScope.launch {
            val dynamicCategories = TmdbRepository.getDynamicSeriesCategories()
            with(this@DalroTixViewModel) {
                tmdbSeriesGenres.clear()
                tmdbSeriesGenres.addAll(dynamicCategories)
            }
        }
    }

    fun ensureMovieGenreLoaded(genreId: Int, genreName: String) {
        // A genre that has items or is loading is skipped; the flag is set before launch.
        if (tmdbMoviesByGenre[genreId]?.isNotEmpty() == true || loadingMovieGenres[genreId] == true) return
        loadingMovieGenres[genreId] = true

        viewModelScope.launch {
            loadMovieGenre(genreId, genreName)
        }
    }

    fun ensureSeriesGenreLoaded(genreId: Int, genreName: String) {
        if (tmdbSeriesByGenre[genreId]?.isNotEmpty() == true || loadingSeriesGenres[genreId] == true) return
        loadingSeriesGenres[genreId] = true
        
        viewModelScope.launch {
            loadSeriesGenre(genreId, genreName)
        }
    }

    fun loadMoreMoviesForGenre(genreId: Int, genreName: String, onComplete: (Boolean) -> Unit = ::syntheticLambda1) {
        // While a page is loading the callback gets true, meaning more may still come, and no
        // request is made.
        if (loadingMovieGenres[genreId] == true) {
            onComplete(true)
            return
        }
        
        // Example: no page recorded counts as page 1, so the first call requests page 2; once page
        // 15 is recorded, the next call gets false.
        val currentPage = movieGenreCurrentPage[genreId] ?: 1
        val nextPage = currentPage + 1
        
        // Limita o scroll infinito a 15 páginas
        if (nextPage > 15) {
            onComplete(false)
            return
        }
        
        loadingMovieGenres[genreId] = true
        
        viewModelScope.launch {
            loadMovieGenrePage(genreId, genreName, nextPage, onComplete)
        }
    }

    fun loadMoreSeriesForGenre(genreId: Int, genreName: String, onComplete: (Boolean) -> Unit = ::syntheticLambda2) {
        // Same rules as loadMoreMoviesForGenre, using the series maps.
        if (loadingSeriesGenres[genreId] == true) { onComplete(true); return }
        val currentPage = seriesGenreCurrentPage[genreId] ?: 1
        val nextPage = currentPage + 1
        
        if (nextPage > 15) { onComplete(false); return }
        
        loadingSeriesGenres[genreId] = true
        viewModelScope.launch {
            loadSeriesGenrePage(genreId, genreName, nextPage, onComplete)
        }
    }

    fun findMovieById(movieId: String): MovieItem? {
        // The order sets priority: playlist movies and search results match by id or stream URL,
        // the TMDB lists, carousels, shelves and genre lists by id only, and the first match wins.
        return movies.find { it.id == movieId || it.streamUrl == movieId }
            ?: searchMovies.find { it.id == movieId || it.streamUrl == movieId }
            ?: (popularMovies + trendingMovies + newReleases).find { it.id == movieId }
            ?: homeCategoryCarousels.flatMap { it.movies }.find { it.id == movieId }
            ?: brandCatalogCarousels.flatMap { it.movies }.find { it.id == movieId }
            ?: homeCatalogShelves.values.flatMap { it.movies }.find { it.id == movieId }
            ?: tmdbMoviesByGenre.values.flatten().find { it.id == movieId }
    }

    // Same order for series, with homePreviewSeries searched together with popularSeries and no
    // stream URL matching.
    fun findSeriesById(seriesId: String): SeriesItem? =
        seriesList.find { it.id == seriesId }
            ?: searchSeries.find { it.id == seriesId }
            ?: (popularSeries + homePreviewSeries).find { it.id == seriesId }
            ?: homeCategoryCarousels.flatMap { it.series }.find { it.id == seriesId }
            ?: brandCatalogCarousels.flatMap { it.series }.find { it.id == seriesId }
            ?: homeCatalogShelves.values.flatMap { it.series }.find { it.id == seriesId }
            ?: tmdbSeriesByGenre.values.flatten().find { it.id == seriesId }

    // Restores the home showcase from the first cache found for the playlist id or the shared
    // showcase id, filling only lists that are still empty. Returns true only when that cache is
    // under 24 hours old and has banners of its own.
    internal suspend fun preloadHomeShowcaseFromCache(playlistId: String?): Boolean {
        // A blank or null playlist id is dropped and duplicates removed, so one or two ids are
        // tried in order.
        val ids = listOfNotNull(playlistId?.takeIf { it.isNotBlank() }, "__home_showcase__").distinct()
        val cached = withContext(Dispatchers.IO) { loadFirstCachedShowcase(ids) } ?: return false
        // Lists that already have content are never overwritten by cached data.
        if (cached.featuredBanners.isNotEmpty() && featuredBannerItems.isEmpty()) featuredBannerItems.addAll(cached.featuredBanners)
        if (cached.trendingMovies.isNotEmpty() && trendingMovies.isEmpty()) trendingMovies.addAll(cached.trendingMovies)
        if (cached.popularMovies.isNotEmpty() && popularMovies.isEmpty()) popularMovies.addAll(cached.popularMovies)
        if (cached.popularSeries.isNotEmpty() && popularSeries.isEmpty()) popularSeries.addAll(cached.popularSeries)
        if (cached.newReleases.isNotEmpty() && newReleases.isEmpty()) newReleases.addAll(cached.newReleases)
        // Without any banners, up to 8 are built from trending movies, or from popular movies when
        // trending is empty; the image falls back from backdrop to poster to an empty string.
        if (featuredBannerItems.isEmpty()) {
            val bSource = if (trendingMovies.isNotEmpty()) trendingMovies else popularMovies
            // Badge example: a 2021 movie rated 7.8 gives "FILME • 2021 • ★ 7.8 • TMDb"; a missing
            // year or rating is skipped by listOfNotNull.
            featuredBannerItems.addAll(bSource.take(8).map { movie ->
                HeroBannerItem("hero_m_${movie.id}", movie.name, movie.backdropUrl ?: movie.posterUrl ?: "", "Filmes em Destaque", ContentType.MOVIE, movie.streamUrl, listOfNotNull("FILME", movie.year, movie.rating?.let { "★ $it" }, "TMDb").joinToString(" • "), movie.description, movie.year, movieItem = movie)
            })
        }
        // Cache counts as fresh for 24 hours
        return (System.currentTimeMillis() - cached.timestamp) < 86400000L && cached.featuredBanners.isNotEmpty()
    }

    /** Loads playlists, home showcase, favorites and history, then starts a background global sync. */
    private fun loadInitialData() {
        // The steps run in sequence on the main thread, with the Room reads moved to IO.
        viewModelScope.launch {
            val loadedPlaylists = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
            playlists.clear(); playlists.addAll(loadedPlaylists)
            // The same preferred playlist names the showcase cache to restore and, below, the
            // playlist to select.
            val startupPlaylist = pickPreferredPlaylist(loadedPlaylists)
            val cacheRestored = preloadHomeShowcaseFromCache(startupPlaylist?.id)
            // Cached or fallback banners end the banner loader at once.
            if (featuredBannerItems.isNotEmpty()) isLoadingFeaturedBanners = false
            // A fresh cache with banners skips the network refresh; a stale or missing cache
            // refreshes with force, replacing any running refresh.
            if (!cacheRestored || featuredBannerItems.isEmpty()) {
                refreshFeaturedBanners(startupPlaylist?.id ?: "__home_showcase__", forceRefresh = !cacheRestored)
            }
            // Selection happens only when no playlist was chosen during the awaits above, and
            // without the loading overlay.
            if (playlists.isNotEmpty() && activePlaylistId == null) {
                pickPreferredPlaylist(playlists)?.let { selectPlaylist(it.id, false) }
            }
            val loadedFavorites = withContext(Dispatchers.IO) { db.favoriteDao().getAllFavorites() }
            favorites.clear(); favorites.addAll(loadedFavorites)
            favoriteIdsSet.value = loadedFavorites.mapNotNull { it.contentId }.toSet()
            val historyItems      = withContext(Dispatchers.IO) { db.historyDao().getAllHistory() }
            val continueWatchItems = withContext(Dispatchers.IO) { db.historyDao().getContinueWatchingHistory() }
            history.clear(); history.addAll(historyItems)
            continueWatching.clear(); continueWatching.addAll(continueWatchItems)
            // Started last, after the screens already have their local data.
            GlobalAddonSyncManager.syncIfStaleInBackground(getApplication<Application>())
        }
    }

    // Prefers a non-global M3U/Xtream playlist, then any M3U/Xtream playlist, then the first one.
    private fun pickPreferredPlaylist(list: List<Playlist>): Playlist? {
        // Example: with a global M3U first and a user Xtream second, the user one wins; with only
        // global ones, the first global M3U or Xtream playlist is taken.
        return list
            .filterNot { it.id.startsWith("global_addon_") || it.id.startsWith("global_m3u_") }
            .firstOrNull { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
            ?: list.firstOrNull { it.type == PlaylistType.M3U || it.type == PlaylistType.XTREAM }
            ?: list.firstOrNull()
    }

    internal fun buildGlobalM3uSignature(list: List<Playlist>): Map<String, String> {
        // Example: a global M3U with 10 live, 5 movies and no series maps its id to "<trimmed
        // url>|10|5|0"; playlists with no content at all are left out, so one that empties counts
        // as removed.
        return list
            .filter { it.id.startsWith("global_m3u_") && (it.liveCount + it.movieCount + it.seriesCount) > 0 }
            .associate { it.id to "${it.url.orEmpty().trim()}|${it.liveCount}|${it.movieCount}|${it.seriesCount}" }
    }

    /**
     * Reloads all playlists from Room into [playlists] after a global M3U sync. The playlist is
     * selected again when the active one is gone or the global M3U signature has changed.
     */
    internal suspend fun onGlobalM3uUpdatedFromSync() {
        val reloaded = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
        playlists.clear(); playlists.addAll(reloaded)
        val newSnap = buildGlobalM3uSignature(reloaded)
        // True when the active playlist still exists after the reload, whatever its kind.
        val globalStillPresent = activePlaylistId != null && reloaded.any { it.id == activePlaylistId }
        // Compared with the last stored snapshot, which starts as null.
        val m3uDataChanged = newSnap != lastMergedGlobalM3uSnapshot
        if (!globalStillPresent || m3uDataChanged) {
            // Stored only when reselecting, so an unchanged signature with the active playlist
            // present changes nothing.
            lastMergedGlobalM3uSnapshot = newSnap
            val nextId = when {
                globalStillPresent -> activePlaylistId
                else -> pickPreferredPlaylist(reloaded)?.id
            }
            // The active playlist is reloaded when it still exists, otherwise the preferred one is
            // selected; no overlay is shown.
            nextId?.let { selectPlaylist(it, false) }
        }
    }

    // Reads all channels of a playlist in pages of 1000. Example: 2500 rows take three queries
    // (1000, 1000, 500) and the short page ends the loop; exactly 2000 rows take a third query
    // that returns empty.
    internal suspend fun loadChannelsPaged(playlistId: String): List<LiveChannel> {
        val pageSize = 1000
        val allChannels = mutableListOf<LiveChannel>()
        var offset = 0
        while (true) {
            val page = db.liveChannelDao().getChannelsForPlaylistPaged(playlistId, pageSize, offset)
            if (page.isEmpty()) break
            allChannels.addAll(page)
            if (page.size < pageSize) break
            offset += pageSize
        }
        return allChannels
    }

    // Same paging as loadChannelsPaged, for movies.
    internal suspend fun loadMoviesPaged(playlistId: String): List<MovieItem> {
        val pageSize = 1000
        val allMovies = mutableListOf<MovieItem>()
        var offset = 0
        while (true) {
            val page = db.movieDao().getMoviesForPlaylistPaged(playlistId, pageSize, offset)
            if (page.isEmpty()) break
            allMovies.addAll(page)
            if (page.size < pageSize) break
            offset += pageSize
        }
        return allMovies
    }



    // Sets the active id at once, bumps the generation, cancels the previous selection job and
    // starts selectPlaylistWork with the new generation, so only the latest selection keeps
    // running.
    fun selectPlaylist(playlistId: String, showLoadingOverlay: Boolean = true) {
        activePlaylistId = playlistId
        val generation = ++selectPlaylistGeneration
        selectPlaylistJob?.cancel()
        selectPlaylistJob = viewModelScope.launch {
            selectPlaylistWork(showLoadingOverlay, playlistId, generation)
        }
    }

    // Loads series 150 at a time, advancing by the rows actually read. A failed query is retried
    // at the same offset with 25 rows, and that size stays for the rest; a failure at 25 ends the
    // loop and returns what was read so far.
    internal suspend fun loadSeriesPaged(playlistId: String): List<SeriesItem> {
        val result = mutableListOf<SeriesItem>()
        var offset = 0
        var pageSize = 150
        while (true) {
            try {
                val page = db.seriesDao().getSeriesForPlaylistPaged(playlistId, pageSize, offset)
                if (page.isEmpty()) break
                result.addAll(page)
                if (page.size < pageSize) break
                offset += page.size
            } catch (e: Throwable) {
                // Retry the same offset once with a smaller page before giving up
                if (pageSize > 25) {
                    pageSize = 25
                    continue
                }
                android.util.Log.w("DalroTixViewModel", "Erro ao paginar séries em $offset: ${e.message}")
                break
            }
        }
        return result
    }

    // =========================
    // LOCAL INVENTORY LOOKUP
    // =========================
    
    fun findLocalMovieStream(name: String, year: String?): MovieItem? {
        // Blank names match nothing.
        if (name.isBlank()) return null
        val cleanTarget = com.dalrotix.app.util.SmartMatch.cleanTitle(name).first
        if (cleanTarget.isNotBlank()) {
            // 1. Try O(1) exact map match first
            val direct = movieCleanMap[cleanTarget]
            if (direct != null && com.dalrotix.app.util.SmartMatch.evaluateMatch(direct.name, direct.category, direct.year, name, null, year, null).isMatch) {
                return direct
            }
        }
        
        // 2. Fall back to scoring every loaded movie
        var bestMatch: MovieItem? = null
        // Scores must exceed 64, so 65 is the lowest accepted; each higher score replaces the best
        // so far.
        var highestScore = 64
        
        // Iterates a copy, so changes to movies during the scan do not affect it.
        movies.toList().forEach { m ->
            val matchResult = com.dalrotix.app.util.SmartMatch.evaluateMatch(m.name, m.category, m.year, name, null, year, null)
            if (matchResult.isMatch && matchResult.score > highestScore) {
                highestScore = matchResult.score
                bestMatch = m
                if (highestScore >= 95) return bestMatch // Found near-perfect match
            }
        }
        return bestMatch
    }

    // Same two steps as findLocalMovieStream against seriesCleanMap and seriesList, with the same
    // floor of 64 and return at 95.
    fun findLocalSeries(name: String, year: String?): SeriesItem? {
        if (name.isBlank()) return null
        val cleanTarget = com.dalrotix.app.util.SmartMatch.cleanTitle(name).first
        if (cleanTarget.isNotBlank()) {
            // 1. Try O(1) exact map match first
            val direct = seriesCleanMap[cleanTarget]
            if (direct != null && com.dalrotix.app.util.SmartMatch.evaluateMatch(direct.name, direct.category, direct.year, name, null, year, null).isMatch) {
                return direct
            }
        }

        // 2. Fall back to scoring every loaded series
        var bestMatch: SeriesItem? = null
        var highestScore = 64
        
        seriesList.toList().forEach { s ->
            val matchResult = com.dalrotix.app.util.SmartMatch.evaluateMatch(s.name, s.category, s.year, name, null, year, null)
            if (matchResult.isMatch && matchResult.score > highestScore) {
                highestScore = matchResult.score
                bestMatch = s
                if (highestScore >= 95) return bestMatch // Found near-perfect match
            }
        }
        return bestMatch
    }

    // =========================
    // FEATURED BANNERS
    // =========================

fun refreshFeaturedBanners(
                    playlistId: String = activePlaylistId ?: "__home_showcase__",
                    forceRefresh: Boolean = false
                ) {
                    // Without forceRefresh a running refresh is left alone; with it, the running
                    // one is cancelled below and replaced.
                    if (!forceRefresh && refreshFeaturedBannersJob?.isActive == true) return
                    // Blank ids fall back to the shared showcase id.
                    val targetId = playlistId.ifBlank { "__home_showcase__" }
                    refreshFeaturedBannersJob?.cancel()
                    refreshFeaturedBannersJob = viewModelScope.launch {
                        // The loader shows only when no banners are on screen; existing banners
                        // stay visible during the refresh.
                        isLoadingFeaturedBanners = featuredBannerItems.isEmpty()
                        
                        try {
                            withContext(Dispatchers.IO) {
                                refreshFeaturedBannerCategories(targetId)
                            }
                        } catch (e: kotlinx.coroutines.CancellationException) {
                            // Cancellation is rethrown; finally still clears the loading flag.
                            throw e
                        } catch (e: Exception) {
                            android.util.Log.e("DalroTixViewModel", "Error refreshing TMDb categories: ${e.message}", e)
                        } finally {
                            isLoadingFeaturedBanners = false
                        }
                    }
                }

    private fun buildLocalFallbackBanners(
                    currentMovies: List<MovieItem>,
                    currentSeries: List<SeriesItem>
                ): List<HeroBannerItem> {
                    val banners = mutableListOf<HeroBannerItem>()

                    currentMovies
                        .filter { !it.posterUrl.isNullOrBlank() }
                        .take(5)
                        .forEach { movie ->
                            val cleanCategory = movie.category.takeIf { it.isNotBlank() && it != "Filmes" }
                            banners += HeroBannerItem(
                                id = "movie_${movie.id}",
                                title = movie.name,
                                imageUrl = movie.posterUrl!!,
                                category = movie.category,
                                type = com.dalrotix.app.data.model.ContentType.MOVIE,
                                streamUrl = movie.streamUrl,
                                badgeInfo = listOfNotNull("FILME", movie.year, movie.rating?.let { "★ $it" }, cleanCategory).joinToString(" • "),
                                overview = movie.description,
                                year = movie.year,
                                movieItem = movie
                            )
                        }

                    currentSeries
                        .filter { !it.posterUrl.isNullOrBlank() }
                        .take(4)
                        .forEach { series ->
                            val cleanCategory = series.category.takeIf { it.isNotBlank() && it != "Séries" }
                            banners += HeroBannerItem(
                                id = "series_${series.id}",
                                title = series.name,
                                imageUrl = series.posterUrl!!,
                                category = series.category,
                                type = com.dalrotix.app.data.model.ContentType.SERIES,
                                streamUrl = series.seasons.firstOrNull()?.episodes?.firstOrNull()?.streamUrl.orEmpty(),
                                badgeInfo = listOfNotNull("SÉRIE", series.year, series.rating?.let { "★ $it" }, cleanCategory).joinToString(" • "),
                                overview = series.description,
                                year = series.year,
                                seriesItem = series
                            )
                        }

                    return banners
                }

    /** Add M3U playlist */
    fun addM3UPlaylist(name: String, m3uUrl: String, onComplete: () -> Unit) {
        // The id is "pl_" plus the current time in milliseconds. Parsing and saving run on IO,
        // then playlists are reloaded, the new one selected and onComplete called; any Throwable
        // stops the chain, sets errorMessage and skips onComplete.
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                // Generate a unique ID
                val newPlaylistId = "pl_${System.currentTimeMillis()}"
                // Parse the M3U in background
                val parseResult = withContext(Dispatchers.IO) {
                    parseM3UPlaylist(m3uUrl, newPlaylistId)
                }
                // Save the playlist in background
                withContext(Dispatchers.IO) {
                    addM3UPlaylistTransaction(newPlaylistId, name, m3uUrl, parseResult)
                }
                refreshPlaylists()
                selectPlaylist(newPlaylistId)
                onComplete()
            } catch (e: Throwable) {
                // Avoid crashing app if something goes wrong here.
                Log.e("DalroTixViewModel", "Error importing M3U", e)
                // Falls back from the localized message to the message to the exception's class
                // name, so the text is never null.
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                errorMessage = "Erro ao importar M3U: $msg"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Add M3U playlist from a local file Uri.
     * The file is copied to the app's internal storage and parsed,
     * then the playlist is saved.
     */
    fun addM3UFilePlaylist(name: String, fileUri: Uri, onComplete: () -> Unit) {
        // Same flow as addM3UPlaylist, except the file is first copied into
        // filesDir/m3u_playlists/<id>.m3u and an empty parse is rejected.
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                val appContext = getApplication<Application>()
                // Generate a unique ID
                val newPlaylistId = "pl_" + System.currentTimeMillis()

                // Prepare destination file in internal storage
                val dir = File(appContext.filesDir, "m3u_playlists")
                // mkdirs also creates missing parent folders; its result is not checked.
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val localFile = File(dir, "$newPlaylistId.m3u")

                // Copy and parse the file in background
                val parseResult = withContext(Dispatchers.IO) {
                    appContext.parseM3UFile(fileUri, localFile, newPlaylistId)
                }

                val totalItems = parseResult.channels.size +
                    parseResult.movies.size +
                    parseResult.series.size

                // Example: a file yielding 0 channels, 0 movies and 0 series has its copy deleted
                // and an error shown; the return still runs finally, so isLoading is cleared, and
                // onComplete is not called.
                if (totalItems == 0) {
                    // Limpa o arquivo vazio para não poluir armazenamento interno
                    withContext(Dispatchers.IO) {
                        localFile.deleteSavedFile()
                    }
                    errorMessage = "O arquivo selecionado não contém uma lista M3U/M3U8 válida (nenhum canal, filme ou série encontrado)."
                    return@launch
                }

                // Save the playlist in background
                withContext(Dispatchers.IO) {
                    // Saved only after the parse found content, under the same id as the copied
                    // file.
                    addM3UFilePlaylistTransaction(newPlaylistId, name, localFile, parseResult)
                }

                refreshPlaylists()
                selectPlaylist(newPlaylistId)
                onComplete()
            } catch (e: Throwable) {
                // Nunca deixa o app fechar; registra e exibe a causa
                Log.e("DalroTixViewModel", "Error importing local M3U file", e)
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                errorMessage = "Erro ao importar arquivo M3U do dispositivo: $msg"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Adiciona uma nova playlist via API Xtream e a seleciona
     */
    fun addXtreamPlaylist(name: String, serverUrl: String, user: String, pass: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            
            // The connection is tested before any content is fetched; a failed test shows the
            // test's own message and nothing is saved.
            try {
                val newId = "pl_${System.currentTimeMillis()}"
                val apiClient = XtreamApiClient(serverUrl, user, pass)
                
                val testResult = apiClient.testConnection()
                if (testResult.success) {
                    // fetchXtreamContent returns a triple whose three parts are passed to
                    // saveXtreamPlaylist in that order.
                    val xtreamData = withContext(Dispatchers.IO) {
                        fetchXtreamContent(apiClient, newId)
                    }

                    withContext(Dispatchers.IO) {
                        saveXtreamPlaylist(
                            newId, name, serverUrl, user, pass,
                            xtreamData.first, xtreamData.second, xtreamData.third
                        )
                    }

                    refreshPlaylists()
                    selectPlaylist(newId)
                    onComplete()
                } else {
                    errorMessage = testResult.message
                }
            } catch (e: Exception) {
                // Only Exception is caught here, while the M3U imports catch Throwable.
                errorMessage = "Erro ao importar Xtream: ${e.localizedMessage ?: "Erro de conex\u00e3o"}"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Adiciona um add-on JSON como nova playlist
     */
    fun addAddonJsonPlaylist(name: String, addonUrl: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            
            try {
                var url = addonUrl.trim()
                url = url.replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                
                // Blank names become "Stremio Add-on"; ids are "addon_" plus the current time in
                // milliseconds.
                val finalName = if (name.isNotBlank()) name.trim() else "Stremio Add-on"
                val newId = "addon_${System.currentTimeMillis()}"
                
                // Saved as the active add-on before its channels are fetched, so it stays saved
                // even when that fetch fails.
                StreamResolver.saveActiveAddonUrl(getApplication(), url)
                
                withContext(Dispatchers.IO) {
                    addAddonJsonPlaylistChannels(url, newId, finalName)
                }
                
                refreshPlaylists()
                selectPlaylist(newId)
                onComplete()
            } catch (e: Throwable) {
                Log.e("DalroTixViewModel", "Error adding Add-on JSON", e)
                errorMessage = "Erro ao adicionar Add-on JSON: ${e.localizedMessage ?: e.message}"
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Deleta uma playlist de forma assíncrona; playlists globais não são deletadas
     */
    fun deletePlaylist(playlistId: String) {
        // Ids starting with "global_addon_" or "global_m3u_" are ignored without a message.
        if (playlistId.startsWith("global_addon_") || playlistId.startsWith("global_m3u_")) return
        viewModelScope.launch {
            isLoading = true
            try {
                withContext(Dispatchers.IO) {
                    deletePlaylistRecords(playlistId)
                }
                // Keeps the stored hidden set free of ids of deleted playlists.
                removeHiddenUserAddonHomeId(playlistId)
                refreshPlaylists()
                // If the deleted playlist was active, the first remaining playlist is selected;
                // with none left the active id and the content lists are cleared.
                if (activePlaylistId == playlistId) {
                    if (playlists.isNotEmpty()) {
                        selectPlaylist(playlists.first().id)
                    } else {
                        activePlaylistId = null
                        channels.clear()
                        movies.clear()
                        seriesList.clear()
                    }
                }
            } catch (e: Exception) {
                errorMessage = "Erro ao deletar playlist: ${e.localizedMessage}"
            } finally {
                isLoading = false
            }
        }
    }


    // ── Favorites ──────────────────────────────────────────────────────────

    fun toggleFavoriteChannel(channel: LiveChannel) {
        // Lookup and write run in two separate IO hops, then the favorites are reloaded for the
        // UI.
        viewModelScope.launch {
            val existing = withContext(Dispatchers.IO) { findChannelFavorite(channel) }
            withContext(Dispatchers.IO) { toggleFavoriteWork(existing, channel) }
            refreshFavorites()
        }
    }

    fun toggleFavoriteSeries(series: SeriesItem) {
        viewModelScope.launch {
            val existing = withContext(Dispatchers.IO) { findSeriesFavorite(series) }
            withContext(Dispatchers.IO) { applySeriesFavorite(existing, series) }
            refreshFavorites()
        }
    }

    fun toggleFavoriteMovie(movie: MovieItem) {
        viewModelScope.launch {
            // Movies are looked up by their id alone.
            val existing = withContext(Dispatchers.IO) { findFavorite(movie.id) }
            withContext(Dispatchers.IO) { applyMovieFavorite(existing, movie) }
            refreshFavorites()
        }
    }

    fun removeFavorite(favorite: FavoriteItem) {
        viewModelScope.launch {
            // The row is removed on IO before the favorites and their id set are reloaded.
            withContext(Dispatchers.IO) { removeFavoriteItem(favorite) }
            refreshFavorites()
        }
    }

    // ── History ────────────────────────────────────────────────────────────

    fun addPlaybackToHistory(
        streamUrl: String, title: String, type: ContentType,
        posterUrl: String? = null, category: String? = null
    ) {
        // Stream URLs containing "***" and live content are never added to history.
        if (streamUrl.contains("***") || type == ContentType.LIVE) return
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                savePlaybackToHistory(streamUrl, title, type, posterUrl, category)
            }
            refreshHistory()
        }
    }

    fun recordPlaybackProgress(
        streamUrl: String,
        title: String,
        type: ContentType,
        position: Long,
        duration: Long,
        posterUrl: String?,
        category: String?,
        contentId: String?,
        seriesName: String? = null,
        seasonEpisode: String? = null
    ) {
        // Same exclusions as addPlaybackToHistory.
        if (streamUrl.contains("***") || type == ContentType.LIVE) return

        if (duration > 0) {
            val percent = position.toFloat() / duration.toFloat()
            val remaining = duration - position
            // Example: a 60-minute item at 57.5 minutes has 150000 ms left, at most 180000, so it
            // is marked watched at 95.8%; a 2-minute item never qualifies by time left and needs
            // 95%, that is 114 s.
            if (percent >= 0.95f || (duration > 180000L && remaining <= 180000L)) {
                markAsWatched(streamUrl, duration, contentId, title, type, posterUrl, category, seriesName, seasonEpisode)
                return
            }
        }

        // Positions under five seconds are not saved; the watched check above runs before this.
        if (position < 5000L) return

        viewModelScope.launch(Dispatchers.IO) {
            // Matches by stream URL first, then scans all history for the same content id, the
            // same series name (ignoring case) and season-episode for series, or the same movie
            // title ignoring case.
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
                ?: db.historyDao().getAllHistory().firstOrNull {
                    (contentId != null && it.contentId == contentId) ||
                    (type == ContentType.SERIES && !seriesName.isNullOrBlank() && !seasonEpisode.isNullOrBlank() &&
                     it.seriesName.equals(seriesName, ignoreCase = true) && it.seasonEpisode == seasonEpisode) ||
                    (type == ContentType.MOVIE && it.type == ContentType.MOVIE && it.title.equals(title, ignoreCase = true))
                }

            // An update keeps the stored value wherever the new one is null or the title blank,
            // clears the watched flag and sets playedAt to now; a new entry gets a time-based id
            // and the stream URL as contentId when none is given.
            val history = existing?.copy(
                contentId = contentId ?: existing.contentId,
                title = title.ifBlank { existing.title },
                type = type,
                streamUrl = streamUrl,
                posterUrl = posterUrl ?: existing.posterUrl,
                category = category ?: existing.category,
                seriesName = seriesName ?: existing.seriesName,
                seasonEpisode = seasonEpisode ?: existing.seasonEpisode,
                playedAt = System.currentTimeMillis(),
                playbackPosition = position,
                duration = duration,
                isWatched = false
            ) ?: HistoryItem(
                id = "hist_${System.currentTimeMillis()}",
                contentId = contentId ?: streamUrl,
                title = title,
                type = type,
                streamUrl = streamUrl,
                posterUrl = posterUrl,
                category = category,
                seriesName = seriesName,
                seasonEpisode = seasonEpisode,
                playedAt = System.currentTimeMillis(),
                playbackPosition = position,
                duration = duration,
                isWatched = false
            )

            db.historyDao().insertHistory(history)

            // Refresh only while no player is active.
            if (!MainActivity.isPlayerActive) {
                // While a player is active the entry is still written but the lists are not
                // refreshed.
                withContext(Dispatchers.Main) { refreshHistoryAfterPlayback() }
            }
        }
    }

    fun updatePlaybackProgress(streamUrl: String, position: Long, duration: Long) {
        // Same thresholds as recordPlaybackProgress, but markAsWatched receives only the URL and
        // duration.
        if (duration > 0) {
            val percent = position.toFloat() / duration.toFloat()
            val remaining = duration - position
            if (percent >= 0.95f || (duration > 180000L && remaining <= 180000L)) {
                markAsWatched(streamUrl, duration)
                return
            }
        }
        
        // Evitar guardar posiciones pequeñas (menos de 5 segundos) para no saturar el historial.
        if (position < 5000L) return

        viewModelScope.launch(Dispatchers.IO) {
            // Only an entry with this exact stream URL is updated; without one nothing is written.
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
            if (existing != null) {
                val updated = existing.copy(
                    playbackPosition = position,
                    duration = duration,
                    playedAt = System.currentTimeMillis(),
                    isWatched = false
                )
                db.historyDao().insertHistory(updated)
                if (!MainActivity.isPlayerActive) {
                    withContext(Dispatchers.Main) { updatePlaybackProgressNow() }
                }
            }
        }
    }

    fun markAsWatched(
        streamUrl: String,
        duration: Long = 0L,
        contentId: String? = null,
        title: String? = null,
        type: ContentType? = null,
        posterUrl: String? = null,
        category: String? = null,
        seriesName: String? = null,
        seasonEpisode: String? = null
    ) {
        // Matching as in recordPlaybackProgress, except the series rule does not require type
        // SERIES.
        viewModelScope.launch(Dispatchers.IO) {
            val existing = db.historyDao().getHistoryByStreamUrl(streamUrl)
                ?: db.historyDao().getAllHistory().firstOrNull {
                    (contentId != null && it.contentId == contentId) ||
                    (!seriesName.isNullOrBlank() && !seasonEpisode.isNullOrBlank() &&
                     it.seriesName.equals(seriesName, ignoreCase = true) && it.seasonEpisode == seasonEpisode) ||
                    (type == ContentType.MOVIE && !title.isNullOrBlank() && it.type == ContentType.MOVIE &&
                     it.title.equals(title, ignoreCase = true))
                }

            // Duration falls back to the stored one, then to 100000 ms; the position gets the same
            // value so progress reads as complete.
            val finalDuration = if (duration > 0) duration else (existing?.duration ?: 100000L)

            if (existing != null) {
                val updated = existing.copy(
                    contentId = contentId ?: existing.contentId,
                    title = if (!title.isNullOrBlank()) title else existing.title,
                    type = type ?: existing.type,
                    streamUrl = if (streamUrl.isNotBlank()) streamUrl else existing.streamUrl,
                    posterUrl = posterUrl ?: existing.posterUrl,
                    category = category ?: existing.category,
                    seriesName = seriesName ?: existing.seriesName,
                    seasonEpisode = seasonEpisode ?: existing.seasonEpisode,
                    playedAt = System.currentTimeMillis(),
                    playbackPosition = finalDuration,
                    duration = finalDuration,
                    isWatched = true
                )
                db.historyDao().insertHistory(updated)
            } else {
                // With no match a new entry is made; an unknown type defaults to SERIES and an
                // unknown title to an empty string.
                val history = HistoryItem(
                    contentId = contentId ?: streamUrl,
                    title = title ?: "",
                    type = type ?: ContentType.SERIES,
                    streamUrl = streamUrl,
                    posterUrl = posterUrl,
                    category = category,
                    seriesName = seriesName,
                    seasonEpisode = seasonEpisode,
                    playedAt = System.currentTimeMillis(),
                    playbackPosition = finalDuration,
                    duration = finalDuration,
                    isWatched = true
                )
                db.historyDao().insertHistory(history)
            }
            withContext(Dispatchers.Main) {
                // This refresh ignores MainActivity.isPlayerActive. The broadcast is limited to
                // this app's package and carries the stream URL and the content id, which may be
                // null.
                refreshHistoryAfterPlayback()
                // Notify listeners that the history entry for this stream changed
                getApplication<Application>().sendBroadcast(
                    android.content.Intent(com.dalrotix.app.DalroTixApp.ACTION_HISTORY_CHANGED)
                        .setPackage(getApplication<Application>().packageName)
                        .putExtra(com.dalrotix.app.DalroTixApp.EXTRA_STREAM_URL, streamUrl)
                        .putExtra(com.dalrotix.app.DalroTixApp.EXTRA_CONTENT_ID, contentId)
                )
            }
        }
    }


    fun renamePlaylist(playlistId: String, newName: String) {
        // Global playlists cannot be renamed.
        if (playlistId.startsWith("global_addon_") || playlistId.startsWith("global_m3u_")) return
        viewModelScope.launch {
            db.playlistDao().rename(playlistId, newName)
            refreshPlaylists()
        }
    }

    fun updatePlaylist(playlistId: String, onComplete: () -> Unit = ::syntheticLambda0) {
        // Global add-on playlists are not updated here; onComplete runs at once.
        if (playlistId.startsWith("global_addon_")) {
            onComplete()
            return
        }
        if (playlistId.startsWith("global_m3u_")) {
            viewModelScope.launch {
                isLoading = true
                errorMessage = null
                try {
                    // A false result sets a message, but playlists are still reloaded, the active
                    // one reselected and onComplete called.
                    val updated = GlobalAddonSyncManager.refreshGlobalM3uPlaylist(getApplication(), playlistId)
                    if (!updated) {
                        errorMessage = "Não foi possível atualizar a Lista M3U Global agora."
                    }
                    refreshPlaylists()
                    val activeId = activePlaylistId ?: playlistId
                    selectPlaylist(activeId)
                    onComplete()
                } catch (e: Throwable) {
                    errorMessage = "Erro ao atualizar Lista M3U Global: ${e.localizedMessage ?: e.message}"
                } finally {
                    isLoading = false
                }
            }
            return
        }
        viewModelScope.launch {
            // A missing playlist ends the job quietly: no loading flag, no message and no
            // onComplete.
            val playlist = withContext(Dispatchers.IO) { db.playlistDao().getPlaylistById(playlistId) } ?: return@launch
            isLoading = true
            errorMessage = null
            try {
                if (playlist.type == PlaylistType.ADDON_JSON) {
                    // Add-on playlists without a stored URL use the saved active add-on URL; the
                    // stremio scheme is rewritten to https and the result saved back as active.
                    val addonUrl = playlist.url ?: StreamResolver.getActiveAddonUrl(getApplication())
                    val cleanUrl = addonUrl?.trim()?.replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                    StreamResolver.saveActiveAddonUrl(getApplication(), cleanUrl)
                    withContext(Dispatchers.IO) { PlaylistChannelsUpdate(cleanUrl, playlistId, playlist) }
                } else if (playlist.type == PlaylistType.M3U) {
                    // The source may be a file: or content: URI or a remote URL; parseM3uSource
                    // picks the reader by scheme.
                    val source = playlist.url ?: throw Exception("URL/Arquivo vazio para esta playlist")
                    val parsed = withContext(Dispatchers.IO) { parseM3uSource(source, playlistId) }
                    withContext(Dispatchers.IO) { PlaylistParseTransaction(playlistId, parsed, playlist) }
                } else {
                    val url = playlist.url.ifBlank { throw Exception("URL do servidor vazia") }
                    val user = playlist.username ?: ""
                    val pass = playlist.password ?: ""
                    val api = XtreamApiClient(url, user, pass)
                    val authRes = api.testConnection()
                    // A failed login aborts before anything is deleted or saved.
                    if (!authRes.success) throw Exception(authRes.message)
                    
                    val (allChannels, allMovies, allSeries) = withContext(Dispatchers.IO) { PlaylistCategoryLoad(api, playlistId) }
                    // savePlaylistData replaces the playlist's stored content and counts.
                    withContext(Dispatchers.IO) { savePlaylistData(playlistId, allChannels, allMovies, allSeries, playlist) }
                }
                refreshPlaylists()
                // Only the active playlist is reloaded; updating another one changes Room but not
                // the shown lists.
                if (activePlaylistId == playlistId) {
                    selectPlaylist(playlistId)
                }
                onComplete()
            } catch (e: Throwable) {
                Log.e("DalroTixViewModel", "Error updating playlist", e)
                val msg = e.localizedMessage ?: e.message ?: e.javaClass.simpleName
                errorMessage = "Erro ao atualizar playlist: $msg"
            } finally {
                isLoading = false
            }
        }
    }

    fun removeHistoryItem(item: HistoryItem) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { removeHistoryItemIo(item) }
            refreshHistory()
        }
    }

    fun removeHistoryByStreamUrl(streamUrl: String) {
        viewModelScope.launch {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { removeHistoryByStreamUrlIo(streamUrl) }
            refreshHistory()
        }
    }

    // ────────────────────────── Settings ──────────────────────────
    fun updateAllPlaylists() {
        viewModelScope.launch {
            isLoading = true
            try {
                // Global add-ons are synced before the user playlists are listed.
                withContext(Dispatchers.IO) { syncAllGlobalAddons() }
                refreshPlaylists()
                val list = withContext(Dispatchers.IO) { loadUserPlaylists() }
                // updatePlaylist launches its own coroutine and returns, so this loop starts every
                // update without waiting, and the finally below runs once they are started; each
                // update sets and clears isLoading itself.
                for (playlist in list) {
                    updatePlaylist(playlist.id)
                }
            } finally {
                isLoading = false
            }
        }
    }

    fun onSearchQueryChanged(query: String, scope: String = "ALL") {
        searchQuery = query
        // Cancelling the earlier job also cancels a search still waiting in its delay.
        searchJob?.cancel()
        val trimmed = query.trim()
        // A blank query clears every result list and stops at once.
        if (trimmed.isEmpty()) {
            searchChannels.clear()
            searchMovies.clear()
            searchSeries.clear()
            searchEpisodes.clear()
            isSearching = false
            return
        }
        searchJob = viewModelScope.launch {
            isSearching = true
            try {
                // Example: typing "ma" then "mat" within 350 ms cancels the first job during its
                // delay, so only "mat" is searched.
                delay(350) // debounce
                // "MOVIE" and "SERIES" search one kind; any other scope uses the combined search.
                val (movies, series) = when (scope) {
                    "MOVIE"  -> TmdbRepository.searchMovies(trimmed) to emptyList<SeriesItem>()
                    "SERIES" -> emptyList<MovieItem>() to TmdbRepository.searchSeries(trimmed)
                    else     -> TmdbRepository.searchMulti(trimmed)
                }

                // Old results stay visible until the new search returns and replaces them.
                searchChannels.clear()
                searchEpisodes.clear()
                searchMovies.clear()
                searchMovies.addAll(movies)
                searchSeries.clear()
                searchSeries.addAll(series)
            } catch (e: Exception) {
                // Cancellation from a newer query is rethrown; other errors are logged and the
                // previous results kept.
                if (e is CancellationException) throw e
                Log.e("DalroTixViewModel", "TMDB search error: ${e.message}")
            } finally {
                isSearching = false
            }
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { clearHistoryIo() }
            refreshHistory()
        }
    }

    fun clearLocalCache() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { clearLocalCacheIo() }
            // After clearing, the active playlist is selected again to reload its lists.
            activePlaylistId?.let { selectPlaylist(it) }
        }
    }

    // Strips bracketed text, quality and language tags and spaced dashes before a TMDB title
    // search. Example: "Dark (2017) [Dublado] 1080p" loses "(2017)" and "[Dublado]", then "1080p",
    // and whitespace collapses to "Dark". If nothing is left, the original name is returned.
    internal fun sanitizeSeriesName(name: String): String {
        var s = name
        
        // Non-greedy, so "A (x) B [y]" removes both groups and keeps " B ".
        s = s.replace(Regex("[\\[\\(].*?[\\]\\)]"), "")
        
        val removeList = listOf(
            "dublado", "legendado", "dub", "leg", "dual", "audio", "nacional", "multi",
            "1080p", "720p", "480p", "4k", "uhd", "fhd", "hd", "sd", "hevc", "h264", "h265",
            "web-dl", "webrip", "bluray", "fhd", "tv", "redecanais"
        )
        for (word in removeList) {
            // Word boundaries keep longer words intact: "hd" is removed as a word but not inside
            // "hdtv".
            s = s.replace(Regex("\\b$word\\b", RegexOption.IGNORE_CASE), " ")
        }
        
        // Only a dash with spaces on both sides goes, so "Spider-Man" keeps its hyphen.
        s = s.replace(Regex("\\s-\\s"), " ")
        s = s.replace(Regex("\\s+"), " ").trim()
        return if (s.isBlank()) name else s
    }

    // Buscar os detalhes da série (temporadas e episódios) sob demanda
    fun getSeriesDetailsOnDemand(series: SeriesItem, onLoaded: (List<SeasonItem>) -> Unit) {
        // A TMDB-only, playlist-less or seasonless series is swapped for a local match by name and
        // year when one exists, so its episodes can come from the playlist.
        val resolvedSeries = if (series.id.startsWith("tmdb_") || series.playlistId.isBlank() || series.seasons.isEmpty()) {
            findLocalSeries(series.name, series.year) ?: series
        } else {
            series
        }
        val effectivePlaylistId = resolvedSeries.playlistId
        
        // Looked up by the resolved id.
        val cacheHit = seriesMetadataCache[resolvedSeries.id]
        if (cacheHit != null) {
            // A cache hit is delivered at once; the fetch below still runs and calls onLoaded
            // again, so the callback can fire twice.
            viewModelScope.launch { onLoaded(cacheHit.seasons) }
        }

        val isCustomStremio = series.id.startsWith("stremio_custom::")
        viewModelScope.launch(Dispatchers.IO) {
            // May be null; a null playlist later blocks persisting.
            val resolvedPlaylist = db.playlistDao().getPlaylistById(effectivePlaylistId)
            var fetchedSeasons: List<SeasonItem> = resolvedSeries.seasons
            var fetchedMeta: StremioMetaDetail? = null

            // Runs alongside jobMeta. Each job writes only its own variable, fetchedSeasons or
            // addonMeta. A custom add-on series gets its add-on's meta and seasons, an Xtream
            // playlist's series its series info; with nothing found the seasons stay as they are.
            val addonMeta = Ref.ObjectRef<StremioMetaDetail?>()
            val jobIptv = launch {
                val seasonsRef = Ref.ObjectRef<List<SeasonItem>>().also { it.element = fetchedSeasons }
                loadSeriesEpisodes(isCustomStremio, resolvedSeries, addonMeta, seasonsRef, resolvedPlaylist)
                fetchedSeasons = seasonsRef.element
            }

            // Starts from the cached series when present, so earlier enrichment is kept.
            var enrichedSeries = cacheHit ?: resolvedSeries

            val jobMeta = launch {
                // If we already have complete metadata in cache, skip fetching meta
                val completeCached = cacheHit?.takeIf { !it.cast.isNullOrBlank() && !it.backdropUrl.isNullOrBlank() }
                // A cached series with both cast and backdrop skips the meta lookup.
                if (completeCached != null) {
                    return@launch
                }

                try {
                    // Only "tt" ids get a meta lookup, from the add-on that listed that id.
                    val stId = if (resolvedSeries.id.startsWith("tt")) resolvedSeries.id else null
                    if (stId != null) {
                        // The add-on that listed this id serves its meta.
                        val customMeta = UserAddonCatalogRepository.getOriginAddon(stId, "series")
                            ?.let { com.dalrotix.app.data.api.StremioApiClient.getMeta(it.first, "series", stId) }
                        if (customMeta != null) fetchedMeta = customMeta
                    }
                } catch (e: Exception) {
                    Log.e("DalroTixViewModel", "Meta extraction error: ${e.message}")
                }
            }

            // Both jobs are joined before their results are read, so fetchedSeasons and
            // fetchedMeta are final here.
            jobIptv.join()
            jobMeta.join()
            // Meta from the lookup above wins over meta loaded with the episodes.
            if (fetchedMeta == null) fetchedMeta = addonMeta.element

            // Enrich metadata if fetched from custom stremio
            fetchedMeta?.let { meta ->
                enrichedSeries = enrichedSeries.copy(
                    posterUrl = meta.poster?.takeIf { it.isNotBlank() } ?: enrichedSeries.posterUrl,
                    backdropUrl = meta.background?.takeIf { it.isNotBlank() } ?: enrichedSeries.backdropUrl,
                    year = meta.releaseInfo?.take(4)?.takeIf { it.isNotBlank() } ?: enrichedSeries.year,
                    genre = meta.genres?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: enrichedSeries.genre,
                    rating = meta.imdbRating?.takeIf { it.isNotBlank() } ?: enrichedSeries.rating,
                    description = meta.description?.takeIf { it.isNotBlank() } ?: enrichedSeries.description,
                    cast = meta.cast?.joinToString(", ")?.takeIf { it.isNotBlank() } ?: enrichedSeries.cast
                )
            }

            // Enriquecer temporadas e episódios com dados do TMDB (exceto séries de addon personalizado)
            if (!isCustomStremio) {
                // The TMDB id comes from the series id, then the resolved id, then a search by the
                // sanitized name with year and any IMDb id; a null or non-positive id skips
                // enrichment.
                try {
                    val stId = if (series.id.startsWith("tt", ignoreCase = true)) series.id else { resolvedSeries.id.takeIf { it.startsWith("tt", ignoreCase = true) } }
                    val resolvedTmdbId = com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(series.id) 
                        ?: com.dalrotix.app.data.api.TmdbApiClient.extractTmdbIdFromString(resolvedSeries.id)
                        ?: com.dalrotix.app.data.api.TmdbApiClient.getSeriesDetails(sanitizeSeriesName(resolvedSeries.name), series.year ?: resolvedSeries.year, stId)?.tmdbId
                    
                    if (resolvedTmdbId != null && resolvedTmdbId > 0) {
                        // Se já temos episódios do IPTV, completar com metadados do TMDB (descrição e poster faltando)
                        val originalPosters = setOfNotNull(series.posterUrl, series.backdropUrl, resolvedSeries.posterUrl, resolvedSeries.backdropUrl, enrichedSeries.posterUrl, enrichedSeries.backdropUrl)

                        // Thumbnails equal to a series poster or backdrop count as missing, so a
                        // season is fetched from TMDB only when some episode lacks a real
                        // thumbnail.
                        if (fetchedSeasons.isNotEmpty()) {
                            val seasonsWithTmdb = fetchedSeasons.map { season ->
                                val hasMissingMeta = season.episodes.any { ep ->
                                    ep.thumbnail.isNullOrBlank() || ep.thumbnail in originalPosters
                                }
                                if (hasMissingMeta) {
                                    val tmdbEps = com.dalrotix.app.data.api.TmdbApiClient.fetchSeasonEpisodes(resolvedTmdbId, season.seasonNum)
                                    if (tmdbEps.isNotEmpty()) {
                                        // Matched by episode number; episodes without a TMDB match
                                        // stay as they are.
                                        val tmdbMap = tmdbEps.associateBy { it.episodeNum }
                                        season.copy(
                                            episodes = season.episodes.map { ep ->
                                                val tmdbMatch = tmdbMap[ep.episodeNum]
                                                if (tmdbMatch != null) {
                                                    // Example: "Episódio 3", "episodio 3" or a blank
                                                    // title take the TMDB title, while a real title is
                                                    // kept; thumbnail, overview and duration are filled
                                                    // only where missing.
                                                    val isGenericTitle = ep.title.isBlank() ||
                                                            ep.title.matches(Regex("^Epis[óo]dio\\s*\\d+$", RegexOption.IGNORE_CASE))
                                                    ep.copy(
                                                        title = if (isGenericTitle && tmdbMatch.title.isNotBlank()) tmdbMatch.title else ep.title,
                                                        thumbnail = ep.thumbnail?.takeIf { it.isNotBlank() && it !in originalPosters } ?: tmdbMatch.thumbnail,
                                                        overview = ep.overview?.takeIf { it.isNotBlank() } ?: tmdbMatch.overview,
                                                        duration = ep.duration?.takeIf { it.isNotBlank() } ?: tmdbMatch.duration
                                                    )
                                                } else ep
                                            }
                                        )
                                    } else season
                                } else season
                            }
                            fetchedSeasons = seasonsWithTmdb
                        } else {
                            // Se não temos episódios do IPTV, baixa temporadas 1 a 6 automaticamente do TMDB
                            val tmdbSeasons = java.util.ArrayList<SeasonItem>()
                            // Example: seasons 1 and 2 found and 3 empty still tries 4 to 6; an
                            // empty season 1 stops at once. At most six requests are made.
                            for (seasonNum in 1..6) {
                                val tmdbEpisodes = com.dalrotix.app.data.api.TmdbApiClient.fetchSeasonEpisodes(resolvedTmdbId, seasonNum)
                                if (tmdbEpisodes.isNotEmpty()) {
                                    tmdbSeasons.add(SeasonItem(seasonNum, "Temporada $seasonNum", tmdbEpisodes))
                                } else if (seasonNum == 1) {
                                    break
                                }
                            }
                            // With nothing from TMDB the seasons stay empty as they were.
                            if (tmdbSeasons.isNotEmpty()) {
                                fetchedSeasons = tmdbSeasons
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("DalroTixViewModel", "Error enriching TMDB episodes: ${e.message}")
                }
            }

            val finalUpdatedSeries = enrichedSeries.copy(seasons = fetchedSeasons)

            // Cached under the caller's series id.
            seriesMetadataCache[series.id] = finalUpdatedSeries

            // Persist the enriched metadata to the Room database
            val shouldPersist = !finalUpdatedSeries.id.startsWith("tmdb_") && effectivePlaylistId.isNotBlank() && resolvedPlaylist != null && resolvedPlaylist.type != PlaylistType.ADDON_JSON
            // Written only for series that are not TMDB-only and belong to an existing playlist
            // that is not an add-on playlist.
            if (shouldPersist) {
                
                db.seriesDao().insertSeries(listOf(finalUpdatedSeries))

            }

            withContext(Dispatchers.Main) {
                // Only the seasons reach the callback. The merged metadata is kept in the cache
                // and, when persisted, in the db.
                onLoaded(fetchedSeasons)
            }
        }
    }


    fun getMovieDetailsOnDemand(movie: MovieItem, onLoaded: (MovieItem) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { loadMovieDetails(movie, onLoaded) }
    }

    fun isFavorite(contentId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch { checkFavorite(contentId, onResult) }
    }

    suspend fun refreshPlaylists() {
        // The list is replaced, then add-on catalog discovery is launched for it without waiting.
        val pl = withContext(Dispatchers.IO) { db.playlistDao().getAllPlaylists() }
        playlists.clear(); playlists.addAll(pl)
        refreshUserAddonCatalogs(pl)
    }

    fun refreshUserAddonCatalogs(
        sourcePlaylists: List<Playlist> = playlists.toList(),
        forceRefresh: Boolean = false
    ) {
        // Bundles are replaced only after discovery succeeds; on failure the previous bundles
        // stay.
        viewModelScope.launch {
            isLoadingUserAddons = true
            try {
                val discovered = UserAddonCatalogRepository.discoverUserAddonCatalogs(
                    sourcePlaylists,
                    forceRefresh
                )
                userAddonBundles.clear()
                userAddonBundles.addAll(discovered)
            } catch (e: Exception) {
                Log.w("DalroTixViewModel", "Error refreshing user addon catalogs: ${e.message}")
            } finally {
                isLoadingUserAddons = false
            }
        }
    }

    private suspend fun refreshFavorites() {
        // Read on IO and applied on the main thread through applyFavoritesSnapshot.
        val allFavs = withContext(Dispatchers.IO) { db.favoriteDao().getAllFavorites() }
        withContext(Dispatchers.Main) { applyFavoritesSnapshot(allFavs) }
    }

    suspend fun refreshHistory() {
        // Live channels are left out of the history list
        val all = withContext(Dispatchers.IO) {
            db.historyDao().getAllHistory().filter { it.type != ContentType.LIVE }
        }
        // Continue-watching entries come from loadContinueWatching; both lists are applied
        // together in one main-thread step.
        val contWatch = withContext(Dispatchers.IO) { loadContinueWatching(this@DalroTixViewModel) }
        withContext(Dispatchers.Main) { applyRefreshedHistory(all, contWatch) }
    }

    fun clearError() { errorMessage = null }

}
