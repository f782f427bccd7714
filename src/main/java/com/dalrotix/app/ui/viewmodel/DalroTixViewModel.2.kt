package com.dalrotix.app.ui.viewmodel

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.dalrotix.app.data.api.TmdbGenre
import com.dalrotix.app.data.local.AppDatabase
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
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
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/**
 * Compose reads the snapshot-state lists and maps below directly, so writing to them recomposes
 * the screens that read them. The ConcurrentHashMap fields and the plain vars are not observed
 * that way.
 */
class DalroTixViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        const val STREAMING_CATALOG_MANIFEST_URL = "https://catalog.example/eyJsYW5nIjoicHQtQlIiLCJyZWdpb24iOiJCUiIsInBsYXRmb3JtcyI6WyJuZXRmbGl4IiwicHJpbWUiLCJkaXNuZXkiLCJtYXgiLCJhcHBsZXR2IiwicGFyYW1vdW50IiwiY3J1bmNoeXJvbGwiLCJodWx1IiwiYW1jcCIsImdsb2JvcGxheSJdLCJzdHVkaW9zIjpbIm1hcnZlbCIsInBpeGFyIiwid2FsdGRpc25leSIsImRpc25leWFuaW0iLCJsdWNhc2ZpbG0iLCJ3YXJuZXIiLCJ1bml2ZXJzYWwiLCJkcmVhbXdvcmtzIiwicGFyYW1vdW50Iiwic29ueSJdLCJiYXNlIjpbInRlbmRlbmNpYXMiLCJwb3B1bGFyZXMiLCJ0b3AiLCJlbl9lbWlzaW9uIiwiYW5pbWUiLCJnZW5lcm9zX3NlcmllcyJdLCJzdHJlYW1zIjpbImtuYWJlbiIsInRvcmxvY2siLCJibGFja2hvbGViYXkiLCJueWFhIiwieXRzIiwiZXp0diIsInJhcmJnIiwidG9ycmVudGluZGV4ZXIiLCJ0b3JyZW50aW9lcyJdfQ/manifest.json"

        /**
         * The pool below holds 24 entries, so four slots per rotation can be filled by six
         * disjoint sets before a category has to repeat.
         */
        private const val DYNAMIC_FEATURED_SLOT_COUNT = 4

        /** No máximo uma rotação das categorias dinâmicas por dia. */
        private const val DYNAMIC_ROTATION_INTERVAL_MS = 24 * 60 * 60 * 1000L

        /**
         * These names address values already stored on the device. Renaming any of them leaves the
         * old values unread, and the rotation state starts again from empty.
         */
        private const val ROTATION_PREFS_NAME = "dalrotix_home_rotation_prefs"
        /**
         * The "_v2" suffix is part of the stored key, so it must stay the same to read back values
         * written earlier.
         */
        private const val KEY_ROTATION_CATEGORY_IDS = "dynamic_featured_category_ids_v2"
        private const val KEY_ROTATION_CATEGORY_ID = "dynamic_featured_category_id"
        private const val KEY_ROTATION_PREVIOUS_IDS = "dynamic_featured_previous_ids_v2"
        /**
         * Stored in milliseconds, on the same scale as DYNAMIC_ROTATION_INTERVAL_MS (24 × 60 × 60
         * × 1000 = 86,400,000 ms).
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
    }

    /** Job que carrega os slots dinâmicos em destaque. */
    private var dynamicFeaturedJob: kotlinx.coroutines.Job? = null

    /** Momento da última verificação do período das categorias dinâmicas. */
    @Volatile
    internal var lastDynamicPeriodVerifiedAtMs: Long = 0L
    private var refreshFeaturedBannersJob: kotlinx.coroutines.Job? = null

    /**
     * Kotlin requires this to be assigned during construction, so it is never seen unset once the
     * constructor returns.
     */
    internal val db: AppDatabase

    // ─── App State ───────────────────────────────────────────────────────────
    val playlists = mutableStateListOf<Playlist>()
    /**
     * Starts as null, meaning no playlist is active yet.
     */
    var activePlaylistId by mutableStateOf<String?>(null)
    internal var selectPlaylistGeneration: Long = 0L
    private var selectPlaylistJob: Job? = null

    val channels = mutableStateListOf<LiveChannel>()

    val movies = mutableStateListOf<MovieItem>()

    val seriesList = mutableStateListOf<SeriesItem>()

    val favorites = mutableStateListOf<FavoriteItem>()
    val history = mutableStateListOf<HistoryItem>()
    val continueWatching = mutableStateListOf<HistoryItem>()
    val userAddonBundles = mutableStateListOf<UserAddonCatalogBundle>()
    /**
     * The whole immutable set sits in one state object. Readers are notified only when a new set
     * is assigned, since the read-only Set cannot be changed in place.
     */
    var hiddenUserAddonHomeIds by mutableStateOf<Set<String>>(emptySet())
    var isLoadingUserAddons by mutableStateOf(false)

    /** Cache de metadados de séries por ID. */
    internal val seriesMetadataCache = ConcurrentHashMap<String, SeriesItem>()
    /**
     * ConcurrentHashMap allows access from several threads but rejects null keys and null values.
     * A missing entry must be represented by leaving the key out.
     */
    internal val movieCleanMap = ConcurrentHashMap<String, MovieItem>()
    /**
     * Same thread rules as movieCleanMap: null keys and null values are rejected.
     */
    internal val seriesCleanMap = ConcurrentHashMap<String, SeriesItem>()

    // ─── Search State ────────────────────────────────────────────────────────
    var searchQuery by mutableStateOf("")
    private var searchJob: Job? = null

    val searchChannels = mutableStateListOf<LiveChannel>()

    val searchMovies = mutableStateListOf<MovieItem>()

    val searchSeries = mutableStateListOf<SeriesItem>()

    val searchEpisodes = mutableStateListOf<Pair<SeriesItem, EpisodeItem>>()

    var isSearching by mutableStateOf(false)

    // ─── UI State ────────────────────────────────────────────────────────────
    var isLoading by mutableStateOf(false)
    var isLoadingFeaturedBanners by mutableStateOf(false)
    var errorMessage by mutableStateOf<String?>(null)

    // TMDB content
    val featuredBannerItems = mutableStateListOf<HeroBannerItem>()
    val trendingMovies = mutableStateListOf<MovieItem>()

    val popularMovies = mutableStateListOf<MovieItem>()

    val popularSeries = mutableStateListOf<SeriesItem>()

    val newReleases = mutableStateListOf<MovieItem>()

    val brandCatalogCarousels = mutableStateListOf<CategoryCarouselItem>()

    val homeCategoryCarousels = mutableStateListOf<CategoryCarouselItem>()
    val homePreviewMovies = mutableStateListOf<MovieItem>()
    val homePreviewSeries = mutableStateListOf<SeriesItem>()

    /**
     * Same pattern as hiddenUserAddonHomeIds. Assign a new set to notify readers, because the
     * read-only set cannot be mutated in place.
     */
    private val favoriteIdsSet: MutableState<Set<String>> = mutableStateOf(emptySet())
    val homeCatalogEntries = mutableStateListOf<NormalizedCatalogEntry>()
    val homeCatalogShelves = mutableStateMapOf<String, CategoryCarouselItem>()
    /**
     * These four maps are used as sets of flags keyed by string. A key with no entry reads as null
     * rather than false, so callers must treat absence as "not set".
     */
    val homeCatalogLoadingKeys = mutableStateMapOf<String, Boolean>()
    val homeCatalogAttemptedKeys = mutableStateMapOf<String, Boolean>()
    /**
     * Exhausted and has-more are tracked in separate maps, so both can be present for a key; keep
     * them consistent when updating.
     */
    val homeCatalogExhaustedKeys = mutableStateMapOf<String, Boolean>()
    val homeCatalogHasMoreKeys = mutableStateMapOf<String, Boolean>()
    var selectedHomePlatformId by mutableStateOf<String?>(null)
    var isLoadingHomePlatform by mutableStateOf(false)
    var selectedHomeStudioId by mutableStateOf<String?>(null)
    var isLoadingHomeStudio by mutableStateOf(false)
    internal var selectPlatformGeneration: Long = 0L
    internal var selectStudioGeneration: Long = 0L

    /** Categorias dinâmicas em destaque (TMDB + vitrines do catálogo). */
    val dynamicFeaturedSlots = mutableStateListOf<DynamicFeaturedState>()

    /** Listas do Explorar TMDB. */
    val dynamicTmdbExploreMovies = mutableStateListOf<MovieItem>()
    val dynamicTmdbExploreSeries = mutableStateListOf<SeriesItem>()
    var isLoadingDynamicTmdbExplore by mutableStateOf(false)
    /**
     * TMDB pages are numbered from 1, so 1 is the first page to request, not 0.
     */
    internal var dynamicTmdbExploreNextPage = 1

    val tmdbMovieGenres = mutableStateListOf<TmdbGenre>()
    val tmdbSeriesGenres = mutableStateListOf<TmdbGenre>()
    /**
     * Each genre's value is a whole read-only list. Adding items means putting a new list under
     * the genre id, which is also what notifies readers.
     */
    val tmdbMoviesByGenre = mutableStateMapOf<Int, List<MovieItem>>()
    val tmdbSeriesByGenre = mutableStateMapOf<Int, List<SeriesItem>>()
    /**
     * Same per-genre flags as the public genre maps, kept private so only this class sets them.
     */
    private val loadingMovieGenres = mutableStateMapOf<Int, Boolean>()
    private val loadingSeriesGenres = mutableStateMapOf<Int, Boolean>()
    /** Página TMDB atual por gênero. */
    internal val movieGenreCurrentPage = ConcurrentHashMap<Int, Int>()
    /**
     * Kept separate from movieGenreCurrentPage so a genre's movie list and series list page
     * independently.
     */
    internal val seriesGenreCurrentPage = ConcurrentHashMap<Int, Int>()

    /**
     * A plain field, not snapshot state, so replacing it does not recompose anything.
     */
    internal var lastMergedGlobalM3uSnapshot: Map<String, String> = emptyMap()
}
