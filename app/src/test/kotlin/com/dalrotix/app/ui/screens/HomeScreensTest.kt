/*
 * Checks three things under Robolectric in a 960x540 dp landscape configuration: the home screen's
 * row order, and the paging triggers of the "see all" page and the brand page. Each test composes
 * a single screen through the compose rule. The home test owns its LazyListState and reads the row
 * keys back from it. The paging tests count calls to their load-more callbacks after each state
 * change and a waitForIdle. The home fixture fixes history, trending, popular and featured-slot
 * inputs, so the expected key list can be built from the repository's constants.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToIndex
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedItem
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.data.model.StremioMetaItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.testing.composeActivityRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home showcase, "see all" and brand pages, in touch mode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class HomeScreensTest {
    /**
     * This has no rule annotation of its own; JUnit only reaches it through the chain that
     * composeActivityRule builds from it below.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    /**
     * One movie is shared by the featured slots, new releases and trending, so those rows always
     * have content.
     */
    private val movie = MovieItem(id = "m1", name = "Duna")
    /**
     * A position of 30 out of a duration of 120 gives the continue-watching row one entry, which
     * is why home_continue_watching sits in the expected keys.
     */
    private val history = HistoryItem(contentId = "m1", title = "Duna", type = ContentType.MOVIE, streamUrl = "https://cdn.example/duna.mp4", playbackPosition = 30, duration = 120)
    /**
     * Builds a featured slot with `items` entries that all wrap the one movie. Slots a, b, c and d
     * are expected as keys slot_0, slot_2 and slot_3: b has no items and is not loading, so it is
     * dropped, while c has no items but is loading, so it keeps its row.
     */
    private fun slot(id: String, items: Int = 1, loading: Boolean = false) = DynamicFeaturedState(
        id, "Destaque $id", items = List(items) { DynamicFeaturedItem("$id$it", "Filme $id$it", ContentType.MOVIE, movieItem = movie) }, isLoading = loading,
    )

    /**
     * Only the catalog entries, the list state and the removal callback vary; every other input,
     * including the brand and studio ids and the loading maps, is fixed so the hubs render in a
     * known state.
     */
    private fun home(listState: LazyListState, entries: List<NormalizedCatalogEntry>, onRemove: (HistoryItem) -> Unit = {}) {
        compose.setContent {
            HomeScreen(
                playlists = emptyList(), activePlaylistId = null, history = listOf(history), favorites = emptyList(),
                channels = emptyList(), movies = emptyList(), seriesList = emptyList(), popularMovies = emptyList(),
                popularSeries = listOf(SeriesItem(id = "s1", name = "Dark")), newReleases = listOf(movie), trendingMovies = listOf(movie),
                featuredBannerItems = emptyList(), homeCategoryCarousels = emptyList(), homePreviewMovies = emptyList(),
                homePreviewSeries = emptyList(), favoriteIds = emptySet(), isLoadingFeaturedBanners = false,
                onPlayStream = { _, _, _ -> }, onNavigateToTab = {}, onAddPlaylist = {}, onToggleFavorite = {},
                onToggleFavoriteMovie = {}, onSeriesClick = {}, onMovieClick = {}, onContinueWatchingClick = {},
                onRemoveHistory = onRemove, onShowSearch = {}, catalogEntries = entries, shelves = emptyMap(),
                loadingKeys = emptyMap(), exhaustedKeys = emptyMap(), brandPlatformId = "netflix", platformLoading = false,
                onBrandPlatformChange = {}, studioId = "marvel", studioLoading = false, onStudioChange = {}, onLoadRow = {},
                onLoadMoreRow = {}, onOpenExploreRow = { _, _ -> }, onOpenBrandPage = { _, _, _ -> },
                userAddonCatalogRows = listOf(bundle(listOf(StremioMetaItem(id = "tt1", name = "Matrix")))),
                onOpenUserAddonPage = {},
                dynamicFeaturedSlots = listOf(slot("a"), slot("b", items = 0), slot("c", items = 0, loading = true), slot("d")),
                isScreenVisible = true, listState = listState, onOpenDynamicFeatured = {},
            )
        }
    }

    /**
     * This add-on bundle has id p1, two catalog definitions and a selected one; a non-empty
     * preview list yields the row keyed home_user_addon_p1.
     */
    private fun bundle(preview: List<StremioMetaItem>) = UserAddonCatalogBundle(
        "p1", "Meu Add-on", "https://addon-home.example/manifest.json", null, null,
        listOf(StremioCatalogDefinition("movie", "top", "Top"), StremioCatalogDefinition("series", "novas", "Novas")),
        StremioCatalogDefinition("movie", "top", "Top"), preview,
    )

    @Test
    fun homeRowsFollowTheShowcaseOrder() {
        // The key extra is not among the default editorial entries, so it checks where unknown
        // shelves land.
        val extra = NormalizedCatalogEntry("cine_extra", "extra", "movie", "Extra", CatalogGroup.EDITORIAL, true)
        // The catalog lists its editorial shelves in another order and has no genre shelves.
        val listState = LazyListState()
        // The genre rows in the expected list come from DEFAULT_GENRE_TV_ENTRIES, even though no
        // genre entry is passed in.
        home(listState, StreamingCatalogRepository.DEFAULT_EDITORIAL_ENTRIES.reversed() + extra)
        // totalItemsCount covers every lazy item, composed or not, so the loop below visits each
        // row exactly once.
        val total = compose.runOnIdle { listState.layoutInfo.totalItemsCount }
        // Keys are only exposed for laid-out items, so each index is scrolled into view before its
        // key is read. scrollToItem suspends, hence runBlocking inside runOnIdle. first throws if
        // index i is not visible after the scroll.
        val keys = (0 until total).map { i ->
            compose.runOnIdle { runBlocking { listState.scrollToItem(i) } }
            compose.runOnIdle { listState.layoutInfo.visibleItemsInfo.first { it.index == i }.key }
        }

        // Expected keys of a hub: the brand strip, then one movie row and one series row per id.
        // Studio ids gain the estudio_ prefix, so id x gives prefix_row_movie_cine_estudio_x and
        // prefix_row_series_tv_estudio_x.
        fun hub(prefix: String, ids: List<String>, studio: Boolean) = listOf("${prefix}_brand_strip") + ids.flatMap { id ->
            val slug = if (studio) "estudio_$id" else id
            listOf("${prefix}_row_movie_cine_$slug", "${prefix}_row_series_tv_$slug")
        }
        // The expected editorial order is the default order with extra appended, whatever order
        // the entries came in.
        val editorial = (StreamingCatalogRepository.DEFAULT_EDITORIAL_ENTRIES + extra).map { "home_editorial_${it.key}" }
        // Editorial shelves keep the default order (unknown ones last) and part around featured
        // slot 1, which is skipped here because it finished empty; a loading slot keeps its row.
        val expected = listOf("home_top_bar", "home_continue_watching", "home_user_addon_p1") +
            hub("home_streaming_platform_hub", StreamingCatalogRepository.TOP_HOME_PLATFORM_IDS, false) +
            "home_dynamic_featured_slot_0" + editorial +
            hub("home_studio_hub", StreamingCatalogRepository.TOP_HOME_STUDIO_IDS, true) + "home_dynamic_featured_slot_2" +
            StreamingCatalogRepository.DEFAULT_GENRE_TV_ENTRIES.map { "home_genre_tv_${it.key}" } + "home_dynamic_featured_slot_3" +
            listOf("home_tmdb_trending_movies", "home_tmdb_popular_series", "home_tmdb_new_releases")
        // Comparing whole lists catches missing, extra and misordered rows in one assertion.
        assertEquals(expected, keys)
    }

    @Test
    fun seeAllPageAsksForMoreNearTheEndOnlyWhileIdle() {
        // Eleven titles start the page below the paging floor.
        val movies = mutableStateOf(List(11) { MovieItem(id = "m$it", name = "Filme $it") })
        val loading = mutableStateOf(false)
        var asked = 0
        compose.setContent {
            MovieCategoryDetailScreen(
                null, "Populares", movies.value, loading.value, emptyList(), emptySet(),
                onLoadMore = { asked++ }, onSearchClick = null, onMovieClick = {}, onToggleFavorite = {}, onBack = {},
            )
        }
        compose.waitForIdle()
        assertEquals("fewer than 12 titles never page", 0, asked)
        // Loading is raised before the list grows to 12, so the recomposition that could page
        // already sees a load in progress.
        loading.value = true
        movies.value = List(12) { MovieItem(id = "m$it", name = "Filme $it") }
        compose.waitForIdle()
        assertEquals("no request while a page loads", 0, asked)
        // Only the loading flag changes here, yet the list still at 12 now triggers exactly one
        // request.
        loading.value = false
        compose.waitForIdle()
        assertEquals(1, asked)
        // A 13th title raises the count from 1 to 2 with no loading toggle in between, so a
        // changed list alone re-arms the request.
        movies.value = movies.value + MovieItem(id = "m12", name = "Filme 12")
        compose.waitForIdle()
        assertEquals("a new page near the end asks again", 2, asked)
    }

    @Test
    fun brandPageLoadsMoreOnlyForSourcesNotLoading() {
        var moviePages = 0
        var seriesPages = 0
        // Both sources hold ten items, and only the series source is flagged as loading.
        compose.setContent {
            BrandCatalogDetailScreen(
                group = CatalogGroup.PLATFORM, entity = StreamingCatalogRepository.PLATFORM_OPTIONS[0],
                moviesState = CategoryCarouselItem("Netflix", ContentType.MOVIE, movies = List(10) { MovieItem(id = "m$it", name = "Filme $it") }),
                seriesState = CategoryCarouselItem("Netflix", ContentType.SERIES, series = List(10) { SeriesItem(id = "s$it", name = "Série $it") }),
                isLoadingMovies = false, isLoadingSeries = true, favorites = emptyList(),
                onLoadMoreMovies = { moviePages++ }, onLoadMoreSeries = { seriesPages++ },
                onOpenMovie = {}, onOpenSeries = {}, onToggleFavoriteMovie = {}, onBack = {},
            )
        }
        compose.waitForIdle()
        assertEquals(0, moviePages)
        // Scrolling the page's only scrollable node far down reaches the end of both lists; only
        // the movie callback may fire, because series is still loading.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(21)
        compose.waitForIdle()
        assertEquals(1, moviePages)
        assertEquals(0, seriesPages)
    }
}
