/*
 * Draws the app's main content area and decides how TV focus moves between the top tab strip and
 * the screen below it. The composable function at the bottom works out padding, focus recovery and
 * tab switching, then builds a DalroTixAppContent instance from the same state holders and invokes
 * it to draw the current tab. Navigation works by writing shared MutableState holders such as
 * currentTab, showSearchScreen and the home page targets. The class reads those holders back to
 * choose a screen. Search replaces the tab content. On HOME, an add-on page, a brand page, a
 * dynamic explore grid or a shelf explore grid take over, in that order, before the plain shelves.
 * Outside D-pad mode the home shelves sit in a separate box that stays composed and collapses to
 * zero size when hidden, while the loading overlay and the error and add-playlist dialogs are
 * drawn above the tab content.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.StreamingCatalogRepository
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.screens.AddPlaylistDialog
import com.dalrotix.app.ui.screens.BrandCatalogDetailScreen
import com.dalrotix.app.ui.screens.CatalogScreen
import com.dalrotix.app.ui.screens.FavoritesScreen
import com.dalrotix.app.ui.screens.GlobalSearchScreen
import com.dalrotix.app.ui.screens.HomeScreen
import com.dalrotix.app.ui.screens.LiveTvScreen
import com.dalrotix.app.ui.screens.MovieCategoryDetailScreen
import com.dalrotix.app.ui.screens.MoviesScreen
import com.dalrotix.app.ui.screens.PlaylistsScreen
import com.dalrotix.app.ui.screens.ProfileScreen
import com.dalrotix.app.ui.screens.SeriesCategoryDetailScreen
import com.dalrotix.app.ui.screens.SeriesScreen
import com.dalrotix.app.ui.screens.SettingsScreen
import com.dalrotix.app.ui.screens.UserAddonCatalogScreen
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive
import com.dalrotix.app.util.LocalTvRequestSidebarFocus
import com.dalrotix.app.util.LocalTvScreenEntryFocusRequester
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlin.Triple
import kotlinx.coroutines.launch

/**
 * Keeps every value the content area needs as constructor fields and draws it from invoke(). The
 * MutableState and SnapshotStateList fields are the caller's own holders. A write from a callback
 * here, such as a tab switch, a page target or a dialog flag, changes the caller's state and
 * causes recomposition. The outer function builds a new instance on each recomposition, so
 * anything that must survive recomposition has to be remembered inside invoke(), not stored in a
 * field.
 */
internal class DalroTixAppContent(
    private val tvContentTopPadding: Dp,
    private val continueWatching: SnapshotStateList<HistoryItem>,
    private val history: SnapshotStateList<HistoryItem>,
    private val viewModel: DalroTixViewModel,
    private val isTvDpadMode: MutableState<Boolean>,
    private val favorites: SnapshotStateList<FavoriteItem>,
    private val openMovieCardWithAccessCheck: (MovieItem) -> Unit,
    private val openSeriesCardWithAccessCheck: (SeriesItem) -> Unit,
    private val onPlayStream: (String, String, ContentType) -> Unit,
    private val channels: SnapshotStateList<LiveChannel>,
    private val playlists: SnapshotStateList<Playlist>,
    private val movies: SnapshotStateList<MovieItem>,
    private val seriesList: SnapshotStateList<SeriesItem>,
    private val playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    private val activePlaylistId: String?,
    private val profileViewModel: ProfileViewModel,
    private val currentTab: MutableState<AppNavTab>,
    private val showSearchScreen: MutableState<Boolean>,
    private val homeUserAddonPageTarget: MutableState<UserAddonCatalogBundle?>,
    private val homeBrandPageTarget: MutableState<Triple<CatalogGroup, String, String>?>,
    private val homeExploreTargetKey: MutableState<String?>,
    private val openContinueWatchingItem: (HistoryItem) -> Unit,
    private val isForegroundOverlayActive: Boolean,
    private val showAddPlaylistDialog: MutableState<Boolean>,
    private val searchScope: MutableState<String>,
    private val homeExploreTargetTitle: MutableState<String>,
    private val homeDynamicExploreState: MutableState<DynamicFeaturedState?>,
    private val isLiveTvFullScreen: MutableState<Boolean>,
    private val isTvTopBarFocused: MutableState<Boolean>,
    private val tabContentFocusTrigger: MutableIntState,
    private val isMovieCategoryDetailOpen: MutableState<Boolean>,
    private val selectedSeriesForDetails: MutableState<SeriesItem?>,
    private val isSeriesDetailOpen: MutableState<Boolean>,
    private val isSeriesCategoryDetailOpen: MutableState<Boolean>,
    private val returnTabAfterSeriesDetail: MutableState<AppNavTab?>,
    private val isAuthenticated: MutableState<Boolean>,
) {
    // Because this is a @Composable operator, an instance is called like a function; the outer
    // DalroTixAppContent calls it with a trailing ().
    @Composable
    operator fun invoke() {
        // The top padding comes from the caller: 56.dp for non-carousel tabs under a visible TV
        // top bar, otherwise 0.dp. TopStart alignment makes the home box, the tab screen, the
        // overlay and the dialogs stack from the same corner.
        Box(modifier = Modifier.fillMaxSize().padding(top = tvContentTopPadding), contentAlignment = Alignment.TopStart) {
            // Uses continueWatching and falls back to the full history only when continueWatching
            // is empty. The remember keys are the list objects themselves. derivedStateOf re-reads
            // the list contents, so adding, removing or editing items in either list updates the
            // result without creating a new remember.
            val homeInProgress = remember(continueWatching, history) { derivedStateOf {
                val source = if (continueWatching.isEmpty()) history else continueWatching
                // Keeps unwatched, non-live items past the minimum position that are not nearly
                // finished. For example, position 30_000 of duration 60_000 gives 0.5 and is kept.
                // Position 57_000 of 60_000 gives exactly 0.95 and is dropped. Position 3_000 is
                // dropped whatever the duration. A duration of 0 skips the ratio test, so the
                // division never runs with a zero divisor.
                source.filter {
                    !it.isWatched &&
                        it.type != ContentType.LIVE &&
                        it.playbackPosition >= 5_000L &&
                        (it.duration == 0L || (it.playbackPosition.toFloat() / it.duration) < 0.95f)
                }
            } }

            // All three list states are remembered here, above the tab when, so each list keeps
            // its scroll position while its tab leaves composition and comes back. The home state
            // is also shared by both places that draw the shelves, so moving between them keeps
            // the same scroll offset.
            val homePosterListState = rememberLazyListState()
            val moviesListState = rememberLazyListState()
            val seriesListState = rememberLazyListState()

            // Add-on bundles whose playlistId is hidden from home are left out of the home
            // shelves. Keyed on a copy of the bundles, as a refresh refills the same list.
            val earlyActiveUserAddonHomeBundles = remember(viewModel.userAddonBundles.toList(), viewModel.hiddenUserAddonHomeIds) {
                // With an empty hidden set every bundle is kept. The filtered list is what the
                // home renderer receives as visibleHomeUserAddonBundles.
                viewModel.userAddonBundles.filter { it.playlistId !in viewModel.hiddenUserAddonHomeIds }
            }

            // Starts true when the first composition is on HOME. This code only ever sets it to
            // true, never back to false. So once the persistent home box below has been composed,
            // it stays in the tree for the rest of this composition, except while D-pad mode is
            // on.
            var homeTabActiveBeforeTvBack by remember { mutableStateOf(
                currentTab.value == AppNavTab.HOME,
            ) }
            // Relaunches whenever the tab or D-pad mode changes. The check inside sets the flag
            // the first time HOME is current outside D-pad mode, which is one frame after
            // composition rather than during it.
            LaunchedEffect(
                currentTab.value,
                isTvDpadMode.value,
            ) {
                // Keep the home shelves composed once they have been shown outside TV mode.
                if (!isTvDpadMode.value && currentTab.value == AppNavTab.HOME) {
                    homeTabActiveBeforeTvBack = true
                }
            }

            // True only when touch-mode users should see the plain home shelves: no search, tab
            // HOME, and none of the three home sub-page targets set. For example, opening a brand
            // page sets homeBrandPageTarget, which turns this false. The persistent box then
            // collapses while the HOME branch draws the brand screen. The same value is passed to
            // the shelves as contentMayFocus.
            val homeScreenForTvBack: Boolean = !isTvDpadMode.value &&
                !showSearchScreen.value &&
                currentTab.value == AppNavTab.HOME &&
                homeUserAddonPageTarget.value == null &&
                homeBrandPageTarget.value == null &&
                homeExploreTargetKey.value == null

            // Shared home content. contentMayFocus decides whether the screen counts as visible and
            // so may pull focus on its own.
            val homeShelvesScreenContent: @Composable (Boolean) -> Unit = { contentMayFocus: Boolean ->
                HomeScreenContentRenderer(
                    playlists = playlists,
                    activePlaylistId = activePlaylistId,
                    homeHistory = homeInProgress,
                    favorites = favorites,
                    channels = channels,
                    movies = movies,
                    seriesList = seriesList,
                    viewModel = viewModel,
                    onPlayStream = onPlayStream,
                    currentTab = currentTab,
                    showAddPlaylistDialog = showAddPlaylistDialog,
                    openSeriesCardWithAccessCheck = openSeriesCardWithAccessCheck,
                    openMovieCardWithAccessCheck = openMovieCardWithAccessCheck,
                    openContinueWatchingItem = openContinueWatchingItem,
                    searchScope = searchScope,
                    showSearchScreen = showSearchScreen,
                    homeExploreTargetKey = homeExploreTargetKey,
                    homeExploreTargetTitle = homeExploreTargetTitle,
                    homeBrandPageTarget = homeBrandPageTarget,
                    visibleHomeUserAddonBundles = earlyActiveUserAddonHomeBundles,
                    homeUserAddonPageTarget = homeUserAddonPageTarget,
                    homeDynamicExploreState = homeDynamicExploreState,
                    isForegroundOverlayActive = isForegroundOverlayActive,
                    homeListState = homePosterListState,
                )(contentMayFocus)
            }

            // Two paths draw the shelves: this box outside D-pad mode, and the HOME branch's last
            // case in D-pad mode. This box appears only after the latch is set. Turning D-pad mode
            // on removes it from composition, so its inner remembered state is not kept across
            // that switch. It comes before the tab content, so any tab screen composed later is
            // drawn over it.
            if (!isTvDpadMode.value && homeTabActiveBeforeTvBack) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        // Hidden home content stays composed but takes no space.
                        .layout { measurable, constraints ->
                            if (!homeScreenForTvBack) {
                                // Reports a 0×0 size and never measures or places the child. The
                                // shelves are therefore neither drawn nor given space, yet stay
                                // composed with their state while another tab or page is shown.
                                layout(0, 0) { }
                            } else {
                                // In the visible case the child is measured with the parent's
                                // constraints and placed at the origin, so the shelves fill the
                                // content area like any other tab screen.
                                val placeable = measurable.measure(constraints)
                                layout(placeable.width, placeable.height) { placeable.place(0, 0) }
                            }
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    homeShelvesScreenContent(homeScreenForTvBack)
                }
            }

            // While search is open, none of the tab branches below is composed. The result
            // callbacks close search before opening a card; channel play closes it right after
            // starting the stream. The tab content is then composed again. onQueryChanged always
            // passes the current searchScope, and onBack also passes an empty query to the view
            // model.
            if (showSearchScreen.value) {
                GlobalSearchScreen(
                    searchQuery = viewModel.searchQuery,
                    onQueryChanged = { query -> viewModel.onSearchQueryChanged(query, searchScope.value) },
                    isSearching = viewModel.isSearching,
                    movieResults = viewModel.searchMovies,
                    seriesResults = viewModel.searchSeries,
                    channelResults = viewModel.searchChannels,
                    favorites = favorites,
                    onMoviePreview = { m ->
                        showSearchScreen.value = false
                        openMovieCardWithAccessCheck(m)
                    },
                    onSeriesPreview = { s ->
                        showSearchScreen.value = false
                        openSeriesCardWithAccessCheck(s)
                    },
                    onChannelPlay = { c ->
                        onPlayStream(c.streamUrl, c.name, ContentType.LIVE)
                        showSearchScreen.value = false
                    },
                    onMovieClick = { m ->
                        showSearchScreen.value = false
                        openMovieCardWithAccessCheck(m)
                    },
                    onSeriesClick = { s ->
                        showSearchScreen.value = false
                        openSeriesCardWithAccessCheck(s)
                    },
                    onToggleFavoriteMovie = viewModel::toggleFavoriteMovie,
                    onToggleFavoriteSeries = viewModel::toggleFavoriteSeries,
                    searchScope = searchScope.value,
                    onBack = {
                        showSearchScreen.value = false
                        viewModel.onSearchQueryChanged("")
                    },
                )
            } else {
            // Only the branch for the current tab is composed. Switching tabs disposes the
            // previous screen together with its own remembered state. The list states held above
            // outlive the switch.
            when (currentTab.value) {
                
                AppNavTab.HOME -> {
                    // Keyed on Unit, so the period check runs every time the HOME branch enters
                    // composition. That happens on each switch back to HOME and each time search
                    // closes while on HOME.
                    LaunchedEffect(Unit) {
                        viewModel.ensureDynamicFeaturedCurrentPeriod()
                    }
                    // The HOME branch reads all sub-page targets up front, and the when below
                    // picks one by priority. The order is: user add-on page, then a resolved brand
                    // page, then the dynamic explore key, then a shelf explore key with a loaded
                    // shelf, and otherwise the plain shelves. For example, with both
                    // homeUserAddonPageTarget and homeBrandPageTarget set, only the add-on page is
                    // drawn.
                    val exploreKey = homeExploreTargetKey.value
                    // Null when no key is set, or when homeCatalogShelves has no entry for the key
                    // yet. In either case the shelf explore case below does not match.
                    val exploreShelf = exploreKey?.let { viewModel.homeCatalogShelves[it] }
                    // A session saved in homeDynamicExploreState takes precedence. Without one,
                    // the view model's current dynamic featured state is used, so the dynamic
                    // explore case always has a title and a source type to read.
                    val dynamicExploreSession = homeDynamicExploreState.value ?: viewModel.dynamicFeaturedState
                    val browseBrandTarget = homeBrandPageTarget.value
                    val browseUserPageTarget = homeUserAddonPageTarget.value
                    // Resolves the brand's option from the group and slug. The third Triple
                    // element is ignored here and used later as the initial filter. When the
                    // lookup returns null, the brand case is skipped even though a target is set,
                    // and the later cases decide what is drawn.
                    val resolvedBrandOption = browseBrandTarget?.let { (group, slug, _) ->
                        StreamingCatalogRepository.findEntityOption(group, slug)
                    }
                    when {
                        // Back clears only the add-on target. Any brand or explore target that is
                        // still set takes over on the next composition, following the priority
                        // order.
                        browseUserPageTarget != null -> {
                            UserAddonCatalogScreen(
                                bundle = browseUserPageTarget,
                                onOpenMovie = { movie -> openMovieCardWithAccessCheck(movie) },
                                onOpenSeries = { series -> openSeriesCardWithAccessCheck(series) },
                                onBack = { homeUserAddonPageTarget.value = null },
                            )
                        }
                        browseBrandTarget != null && resolvedBrandOption != null -> {
                            val (group, entityId, initialFilter) = browseBrandTarget
                            // Studio slugs get a prefix before the catalog keys are built. For
                            // example, group STUDIO with entityId "x" gives "estudio_x", so the
                            // keys are "movie_cine_estudio_x" and "series_tv_estudio_x". Any other
                            // group with entityId "y" gives "movie_cine_y" and "series_tv_y".
                            val catalogSlug = if (group == CatalogGroup.STUDIO) "estudio_$entityId" else entityId
                            val movieCatalogKey = "movie_cine_$catalogSlug"
                            val seriesCatalogKey = "series_tv_$catalogSlug"
                            // An entry is null when its catalog key is not registered. The
                            // load-more tests below treat a null entry like one that cannot page
                            // with skip.
                            val movieCatalogEntry = viewModel.findHomeCatalogEntry(movieCatalogKey)
                            val seriesCatalogEntry = viewModel.findHomeCatalogEntry(seriesCatalogKey)
                            // Keyed on group and entity only. Changing just the initial filter
                            // does not rerun the load, while switching to another brand starts a
                            // new one.
                            LaunchedEffect(group, entityId) {
                                viewModel.ensureHomeBrandLoaded(group, entityId)
                            }
                            // The shelf states come straight from homeCatalogShelves and may be
                            // null before a load finishes. The loading flags are true only when
                            // the map holds true; a missing key reads as not loading.
                            BrandCatalogDetailScreen(
                                group = group,
                                entity = resolvedBrandOption,
                                filter = initialFilter,
                                moviesState = viewModel.homeCatalogShelves[movieCatalogKey],
                                seriesState = viewModel.homeCatalogShelves[seriesCatalogKey],
                                isLoadingMovies = viewModel.homeCatalogLoadingKeys[movieCatalogKey] == true,
                                isLoadingSeries = viewModel.homeCatalogLoadingKeys[seriesCatalogKey] == true,
                                favorites = favorites,
                                favoriteIds = viewModel.favoriteIdsSet.value,
                                onLoadMoreMovies =
                                    if (movieCatalogEntry?.supportsSkip == true &&
                                        viewModel.homeCatalogHasMoreKeys[movieCatalogKey] != false
                                    ) {
                                        {
                                            // Load-more is offered only when the entry supports
                                            // skip paging and hasMore is not explicitly false. A
                                            // missing hasMore key counts as more to load. For
                                            // example, supportsSkip true with no hasMore key
                                            // yields this callback; hasMore set to false after the
                                            // last page yields null.
                                            viewModel.loadMoreHomeCatalog(movieCatalogEntry)
                                        }
                                    } else {
                                        // Null is passed in place of a callback once paging has
                                        // ended, or when the entry cannot page.
                                        null
                                    },
                                onLoadMoreSeries =
                                    if (seriesCatalogEntry?.supportsSkip == true &&
                                        viewModel.homeCatalogHasMoreKeys[seriesCatalogKey] != false
                                    ) {
                                        {
                                            viewModel.loadMoreHomeCatalog(seriesCatalogEntry)
                                        }
                                    } else {
                                        null
                                    },
                                onOpenSearch = {
                                    searchScope.value = "ALL"
                                    showSearchScreen.value = true
                                },
                                onOpenMovie = { movie -> openMovieCardWithAccessCheck(movie) },
                                onOpenSeries = { series -> openSeriesCardWithAccessCheck(series) },
                                onToggleFavoriteMovie = { movie -> viewModel.toggleFavoriteMovie(movie) },
                                onToggleFavoriteSeries = { series -> viewModel.toggleFavoriteSeries(series) },
                                onBack = { homeBrandPageTarget.value = null },
                            )
                        }
                        // This case is matched by the literal key before the shelf explore case,
                        // so this key never reads its grid from homeCatalogShelves. The items and
                        // loading flag come from the view model's dynamic explore fields.
                        // Load-more is always passed, and it receives the session so that later
                        // pages follow the same source.
                        exploreKey == "dynamic_tmdb_featured" -> {
                            // A blank or whitespace-only stored title falls back to the session's
                            // own title.
                            val dynamicExploreTitle =
                                homeExploreTargetTitle.value.takeIf { it.isNotBlank() } ?: dynamicExploreSession.title
                            // Only the two series source types get the series grid; every other
                            // source type falls to the movie grid.
                            when (dynamicExploreSession.sourceType) {
                                DynamicFeaturedSourceType.TMDB_POPULAR_SERIES,
                                DynamicFeaturedSourceType.TMDB_TRENDING_SERIES,
                                -> {
                                    // Back clears both the key and the saved session. Reopening
                                    // dynamic explore then starts from the view model's current
                                    // featured state.
                                    SeriesCategoryDetailScreen(
                                        null,
                                        title = dynamicExploreTitle,
                                        series = viewModel.dynamicTmdbExploreSeries,
                                        isLoading = viewModel.isLoadingDynamicTmdbExplore,
                                        favorites = favorites,
                                        favoriteIds = viewModel.favoriteIdsSet.value,
                                        onLoadMore = { viewModel.loadMoreDynamicFeaturedTmdb(dynamicExploreSession) },
                                        onSearchClick = {
                                            searchScope.value = "ALL"
                                            showSearchScreen.value = true
                                        },
                                        onSeriesClick = { series -> openSeriesCardWithAccessCheck(series) },
                                        onToggleFavorite = { series -> viewModel.toggleFavoriteSeries(series) },
                                        onBack = {
                                            homeExploreTargetKey.value = null
                                            homeDynamicExploreState.value = null
                                        },
                                    )
                                }
                                else -> {
                                    MovieCategoryDetailScreen(
                                        null,
                                        title = dynamicExploreTitle,
                                        movies = viewModel.dynamicTmdbExploreMovies,
                                        isLoading = viewModel.isLoadingDynamicTmdbExplore,
                                        favorites = favorites,
                                        favoriteIds = viewModel.favoriteIdsSet.value,
                                        onLoadMore = { viewModel.loadMoreDynamicFeaturedTmdb(dynamicExploreSession) },
                                        onSearchClick = {
                                            searchScope.value = "ALL"
                                            showSearchScreen.value = true
                                        },
                                        onMovieClick = { movie -> openMovieCardWithAccessCheck(movie) },
                                        onToggleFavorite = { movie -> viewModel.toggleFavoriteMovie(movie) },
                                        onBack = {
                                            homeExploreTargetKey.value = null
                                            homeDynamicExploreState.value = null
                                        },
                                    )
                                }
                            }
                        }
                        // Generic explore for a loaded home catalog shelf. hasMore defaults to
                        // true when no value is stored, and the loading flag defaults to false.
                        // When a key is set but its shelf is absent, this case does not match and
                        // the when falls to its last case.
                        exploreKey != null && exploreShelf != null -> {
                            val brandEntry = viewModel.findHomeCatalogEntry(exploreKey)
                            val hasMore = viewModel.homeCatalogHasMoreKeys[exploreKey] != false
                            val isLoadingExplore = viewModel.homeCatalogLoadingKeys[exploreKey] == true
                            // The shelf's own type picks the grid: SERIES goes to the series
                            // screen and every other type to the movie screen. Both grids share
                            // the same paging rule as the brand page: supportsSkip plus hasMore
                            // not false.
                            if (exploreShelf.type == ContentType.SERIES) {
                                SeriesCategoryDetailScreen(
                                    null,
                                    title = homeExploreTargetTitle.value.takeIf { it.isNotBlank() }
                                        ?: exploreShelf.title,
                                    series = exploreShelf.series,
                                    isLoading = isLoadingExplore,
                                    favorites = favorites,
                                    favoriteIds = viewModel.favoriteIdsSet.value,
                                    onLoadMore =
                                        if (brandEntry?.supportsSkip == true && hasMore) {
                                            { viewModel.loadMoreHomeCatalog(brandEntry) }
                                        } else {
                                            null
                                        },
                                    onSearchClick = {
                                        searchScope.value = "ALL"
                                        showSearchScreen.value = true
                                    },
                                    onSeriesClick = { series -> openSeriesCardWithAccessCheck(series) },
                                    onToggleFavorite = { series -> viewModel.toggleFavoriteSeries(series) },
                                    onBack = { homeExploreTargetKey.value = null },
                                )
                            } else {
                                MovieCategoryDetailScreen(
                                    null,
                                    title = homeExploreTargetTitle.value.takeIf { it.isNotBlank() }
                                        ?: exploreShelf.title,
                                    movies = exploreShelf.movies,
                                    isLoading = isLoadingExplore,
                                    favorites = favorites,
                                    favoriteIds = viewModel.favoriteIdsSet.value,
                                    onLoadMore =
                                        if (brandEntry?.supportsSkip == true && hasMore) {
                                            { viewModel.loadMoreHomeCatalog(brandEntry) }
                                        } else {
                                            null
                                        },
                                    onSearchClick = {
                                        searchScope.value = "ALL"
                                        showSearchScreen.value = true
                                    },
                                    onMovieClick = { movie -> openMovieCardWithAccessCheck(movie) },
                                    onToggleFavorite = { movie -> viewModel.toggleFavoriteMovie(movie) },
                                    onBack = { homeExploreTargetKey.value = null },
                                )
                            }
                        }
                        else -> {
                            // The plain shelves are drawn here only in D-pad mode, with focus
                            // allowed. Outside D-pad mode this case draws nothing, because the
                            // persistent home box above shows the shelves.
                            if (isTvDpadMode.value) {
                                homeShelvesScreenContent(true)
                            }
                        }
                    }
                }
                AppNavTab.CATALOG -> CatalogScreen(
                    onOpenMovie = { movie -> openMovieCardWithAccessCheck(movie) },
                    onOpenSeries = { series -> openSeriesCardWithAccessCheck(series) },
                )
                // Leaving live fullscreen by back does several things: it clears the fullscreen
                // and top-bar focus flags, switches to HOME, and bumps tabContentFocusTrigger,
                // which is the same counter openTab bumps on a tab change.
                AppNavTab.LIVE -> LiveTvScreen(
                    channels = channels,
                    playlists = playlists,
                    onPlayClick = onPlayStream,
                    onToggleFavorite = viewModel::toggleFavoriteChannel,
                    favorites = favorites,
                    onFullScreenChanged = { isFull ->
                        isLiveTvFullScreen.value = isFull
                    },
                    onBackFromFullScreen = {
                        isLiveTvFullScreen.value = false
                        isTvTopBarFocused.value = false
                        currentTab.value = AppNavTab.HOME
                        tabContentFocusTrigger.intValue++
                    },
                )
                AppNavTab.MOVIES -> {
                    // The list state comes from above, so scroll position survives tab switches.
                    // The category-detail flag written here is shared with the caller. Browse
                    // opens search with scope "MOVIE", and More opens it with "ALL".
                    MoviesScreen(
                        movies = movies,
                        heroMovies = viewModel.trendingMovies,
                        genres = viewModel.tmdbMovieGenres,
                        moviesByGenre = viewModel.tmdbMoviesByGenre,
                        genreLoading = viewModel.loadingMovieGenres,
                        onEnsureGenreLoaded = { genreId, genreName -> viewModel.ensureMovieGenreLoaded(genreId, genreName) },
                        onLoadMoreGenre = { genreId, genreName ->
                            viewModel.loadMoreMoviesForGenre(genreId, genreName)
                        },
                        onPlay = onPlayStream,
                        onMovieClick = { movie -> openMovieCardWithAccessCheck(movie) },
                        onToggleFavorite = viewModel::toggleFavoriteMovie,
                        favorites = favorites,
                        favoriteIds = viewModel.favoriteIdsSet.value,
                        onBrowseCatalogClick = {
                            searchScope.value = "MOVIE"
                            showSearchScreen.value = true
                        },
                        onMoreClick = {
                            searchScope.value = "ALL"
                            showSearchScreen.value = true
                        },
                        onCategoryDetailVisibilityChanged = { isMovieCategoryDetailOpen.value = it },
                        listState = moviesListState,
                    )
                }
                AppNavTab.SERIES -> {
                    // A pending selectedSeriesForDetails is passed in as initialSeries and cleared
                    // once the screen reports it consumed, so it opens only once. Episode titles
                    // are built as series name, dash, episode title; for example, series "A" and
                    // episode "B" give "A - B".
                    SeriesScreen(
                        seriesList = seriesList,
                        featuredList = viewModel.popularSeries,
                        genres = viewModel.tmdbSeriesGenres,
                        seriesByGenre = viewModel.tmdbSeriesByGenre,
                        genreLoaded = viewModel.loadingSeriesGenres,
                        onEnsureGenreLoaded = { genreId, genreName -> viewModel.ensureSeriesGenreLoaded(genreId, genreName) },
                        onLoadMoreGenre = { genreId, genreName ->
                            viewModel.loadMoreSeriesForGenre(genreId, genreName)
                        },
                        favorites = favorites,
                        favoriteIds = viewModel.favoriteIdsSet.value,
                        onToggleFavorite = viewModel::toggleFavoriteSeries,
                        onPlayEpisode = { series, episode ->
                            playMedia(
                                episode.streamUrl,
                                "${series.name} - ${episode.title}",
                                ContentType.SERIES,
                                series,
                                episode,
                            )
                        },
                        onLoadDetails = { series, callback ->
                            viewModel.getSeriesDetailsOnDemand(series, callback)
                        },
                        initialSeries = selectedSeriesForDetails.value,
                        onInitialSeriesConsumed = {
                            selectedSeriesForDetails.value = null
                        },
                        history = history,
                        onBrowseCatalogClick = {
                            searchScope.value = "SERIES"
                            showSearchScreen.value = true
                        },
                        onMoreClick = {
                            searchScope.value = "ALL"
                            showSearchScreen.value = true
                        },
                        onDetailViewVisibilityChanged = { isSeriesDetailOpen.value = it },
                        onCategoryDetailVisibilityChanged = { open -> isSeriesCategoryDetailOpen.value = open },
                        onSeriesBack = {
                            val returnTab = returnTabAfterSeriesDetail.value
                            if (returnTab != null) {
                                // This block runs only when a return tab was recorded. The tab is
                                // cleared first, so a later back does not switch again. Then
                                // top-bar focus is dropped, the tab is switched and the focus
                                // counter is bumped. Without a recorded tab this callback does
                                // nothing.
                                returnTabAfterSeriesDetail.value = null
                                isTvTopBarFocused.value = false
                                currentTab.value = returnTab
                                tabContentFocusTrigger.intValue++
                            }
                        },
                        state = seriesListState,
                    )
                }
                AppNavTab.FAVORITES -> FavoritesScreen(
                    favorites = favorites,
                    onFavoriteClick = { fav ->
                        if (fav.type == ContentType.MOVIE) {
                            // A movie favorite is matched to a catalog movie by stream URL or by
                            // content id, and the first match in list order wins. The matched
                            // movie opens through the access-checked card.
                            val movie = movies.firstOrNull { it.streamUrl == fav.streamUrl || it.id == fav.contentId }
                            if (movie != null) {
                                openMovieCardWithAccessCheck(movie)
                            } else {
                                // With no catalog match, the favorite's stream plays directly. A
                                // favorite without a streamUrl does nothing.
                                fav.streamUrl?.let { onPlayStream(it, fav.title, fav.type) }
                            }
                        } else {
                            // Every non-movie favorite plays its stream directly, with the same
                            // skip when streamUrl is null.
                            fav.streamUrl?.let { onPlayStream(it, fav.title, fav.type) }
                        }
                    },
                    onRemove = viewModel::removeFavorite
                )
                // "See all" on an add-on bundle sets the home user-page target and switches to
                // HOME. In the HOME branch that target has top priority.
                AppNavTab.PLAYLISTS -> PlaylistsScreen(
                    playlists = playlists,
                    activePlaylistId = activePlaylistId,
                    onSelectPlaylist = { viewModel.selectPlaylist(it) },
                    onAddPlaylist = { showAddPlaylistDialog.value = true },
                    onDeletePlaylist = { viewModel.deletePlaylist(it) },
                    onRenamePlaylist = { id, name -> viewModel.renamePlaylist(id, name) },
                    onUpdatePlaylist = { viewModel.updatePlaylist(it) },
                    onUpdateAll = { viewModel.updateAllPlaylists() },
                    userAddonBundles = viewModel.userAddonBundles,
                    onUserAddonSeeAll = {
                        homeUserAddonPageTarget.value = it
                        currentTab.value = AppNavTab.HOME
                    },
                    hiddenHomeUserAddonIds = viewModel.hiddenUserAddonHomeIds,
                    onToggleHiddenHome = viewModel::toggleUserAddonHomeVisibility,
                )
                // Sign-out from both profile and settings only sets isAuthenticated to false. The
                // first settings callback clears the local cache.
                AppNavTab.PROFILE -> ProfileScreen({ isAuthenticated.value = false }, viewModel = profileViewModel)
                AppNavTab.SETTINGS -> SettingsScreen({ viewModel.clearLocalCache() }, { isAuthenticated.value = false })
            }
            }

            // Global Loading Overlay
            if (viewModel.isLoading && (currentTab.value != AppNavTab.HOME || showAddPlaylistDialog.value)) {
                // On HOME the overlay appears only while the add-playlist dialog is open. For
                // example, a load on HOME with no dialog shows no overlay, while the same load on
                // MOVIES covers the screen with half-transparent black and a centred spinner.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }

            // Shown while errorMessage is non-null. The requester is remembered inside this block,
            // so it is dropped when the message clears and a fresh one is created for the next
            // error.
            viewModel.errorMessage?.let { msg ->
                val errorConfirmFr = remember { FocusRequester() }
                // Keyed on the message text and D-pad mode. A new error text, or a switch into or
                // out of D-pad mode, requests focus again. The mode holder itself is passed, not
                // its current value.
                LaunchedEffect(
                    msg,
                    isTvDpadMode.value,
                ) {
                    // Focus is requested from an effect, one frame after composition, rather than
                    // while composing.
                    requestErrOkFocus(errorConfirmFr, isTvDpadMode)
                }
                // Dismissing through back or an outside tap clears the error in the view model,
                // which removes this block. The confirm button receives the same requester that
                // the effect above targets.
                AlertDialog(
                    onDismissRequest = { viewModel.clearError() },
                    title = `ComposableSingletons$DalroTixAppKt`.lambda_2,
                    text = { ErrorMessageText(msg) },
                    confirmButton = {
                        ErrorDismissButton(errorConfirmFr, viewModel, `ComposableSingletons$DalroTixAppKt`.lambda_1)
                    },
                )
            }

            if (showAddPlaylistDialog.value) {
                // Dismissal is ignored while loading, so the dialog stays up during a pending add.
                // Each add passes a completion lambda that closes the dialog when the view model
                // calls it.
                AddPlaylistDialog(
                    isLoading = viewModel.isLoading,
                    onDismiss = {
                        if (!viewModel.isLoading) {
                            showAddPlaylistDialog.value = false
                        }
                    },
                    onAddM3U = { n, u -> viewModel.addM3UPlaylist(n, u) { showAddPlaylistDialog.value = false } },
                    onAddM3UFile = { n, u -> viewModel.addM3UFilePlaylist(n, u) { showAddPlaylistDialog.value = false } },
                    onAddXtream = { n, s, un, p -> viewModel.addXtreamPlaylist(n, s, un, p) { showAddPlaylistDialog.value = false } },
                    onAddAddonJson = { n, u -> viewModel.addAddonJsonPlaylist(n, u) { showAddPlaylistDialog.value = false } }
                )
            }
        }
    }
}

/**
 * Main content area with the TV top bar laid over it. The screen state comes in as the caller's
 * MutableState holders, which this function and the tab content read and write; it owns no
 * state. It decides how focus moves between the top strip and the content.
 */
@Composable
internal fun DalroTixAppContent(
    paddingValues: PaddingValues,
    showTvTopBar: Boolean,
    showSolidTopBar: Boolean,
    showSearchScreen: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>,
    tvSearchFocusRequester: FocusRequester,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    contentFocusRegistry: TvContentFocusRegistry,
    isTvTopBarFocused: MutableState<Boolean>,
    isLiveTvFullScreen: MutableState<Boolean>,
    isTvDpadMode: MutableState<Boolean>,
    isCarouselRootScreen: Boolean,
    isSubpageOpen: Boolean,
    nonCarouselEntryFocusRequester: FocusRequester,
    isForegroundOverlayActive: Boolean,
    continueWatching: androidx.compose.runtime.snapshots.SnapshotStateList<HistoryItem>,
    history: androidx.compose.runtime.snapshots.SnapshotStateList<HistoryItem>,
    viewModel: DalroTixViewModel,
    favorites: androidx.compose.runtime.snapshots.SnapshotStateList<FavoriteItem>,
    openMovieCardWithAccessCheck: (MovieItem) -> Unit,
    openSeriesCardWithAccessCheck: (SeriesItem) -> Unit,
    onPlayStream: (String, String, ContentType) -> Unit,
    channels: androidx.compose.runtime.snapshots.SnapshotStateList<LiveChannel>,
    playlists: androidx.compose.runtime.snapshots.SnapshotStateList<Playlist>,
    movies: androidx.compose.runtime.snapshots.SnapshotStateList<MovieItem>,
    seriesList: androidx.compose.runtime.snapshots.SnapshotStateList<SeriesItem>,
    playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit,
    activePlaylistId: String?,
    profileViewModel: ProfileViewModel,
    selectedMovieForDetails: MutableState<MovieItem?>,
    selectedSeriesForDetails: MutableState<SeriesItem?>,
    returnTabAfterSeriesDetail: MutableState<AppNavTab?>,
    homeBrandPageTarget: MutableState<Triple<CatalogGroup, String, String>?>,
    homeUserAddonPageTarget: MutableState<UserAddonCatalogBundle?>,
    homeExploreTargetKey: MutableState<String?>,
    openContinueWatchingItem: (HistoryItem) -> Unit,
    showAddPlaylistDialog: MutableState<Boolean>,
    searchScope: MutableState<String>,
    homeExploreTargetTitle: MutableState<String>,
    homeDynamicExploreState: MutableState<DynamicFeaturedState?>,
    tabContentFocusTrigger: MutableIntState,
    isMovieCategoryDetailOpen: MutableState<Boolean>,
    isSeriesDetailOpen: MutableState<Boolean>,
    isSeriesCategoryDetailOpen: MutableState<Boolean>,
    isAuthenticated: MutableState<Boolean>,
    focusRecoveryScope: kotlinx.coroutines.CoroutineScope,
    focusManager: androidx.compose.ui.focus.FocusManager,
) {
            // Devuelve el foco a la barra superior: buscador si está abierto, si no el tab actual (o Home).
            val requestTopNavFocus: () -> Boolean =
                remember(showTvTopBar, showSearchScreen.value, currentTab.value) {
                    {
                        // Returns false when the top bar is hidden or requestFocus throws, and
                        // true otherwise. If neither the current tab nor HOME has a requester in
                        // the map, the null-safe call does nothing and the result is still true.
                        // The remember keys create a new lambda when bar visibility, search or tab
                        // change.
                        if (showTvTopBar) {
                            // requestFocus throws when the requester is not attached to a
                            // focusable node. Any exception is turned into false instead of
                            // escaping.
                            try {
                                val target =
                                    if (showSearchScreen.value) {
                                        tvSearchFocusRequester
                                    } else {
                                        tvTopBarFocusRequesters[currentTab.value] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
                                    }
                                target?.requestFocus()
                                true
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            false
                        }
                    }
                }
            // Runs after every successful composition, so the registry holds this composition's
            // sidebar focus flag and top-nav callback. Writing them during composition could
            // publish values from a composition that is later discarded.
            SideEffect {
                contentFocusRegistry.isSidebarFocused = isTvTopBarFocused.value
                contentFocusRegistry.onRequestTopNavFocus = requestTopNavFocus
            }

            // Called when focus leaves the strip downward, and on a same-tab retry. Carousel root
            // screens go through the registry; other screens use the shared entry requester. The
            // Boolean result decides whether a fallback is needed.
            val recoverFocusFromStrip: () -> Unit = {
                val movedIntoContent =
                    if (isCarouselRootScreen) {
                        contentFocusRegistry.requestFocusIntoContent()
                    } else {
                        // runCatching turns a throw from an unattached requester into false, so
                        // the fallback below runs instead of crashing.
                        runCatching { nonCarouselEntryFocusRequester.requestFocus() }.isSuccess
                    }
                if (!movedIntoContent) {
                    if (isCarouselRootScreen) {
                        // Reintenta cuando el contenido ya esté compuesto.
                        focusRecoveryScope.launch {
                            // If the retry after one frame still fails, focus moves down from
                            // wherever it currently is.
                            withFrameNanos { }
                            if (!contentFocusRegistry.requestFocusIntoContent()) {
                                focusManager.moveFocus(FocusDirection.Down)
                            }
                        }
                    } else {
                        // Non-carousel screens get no delayed retry: focus moves down at once, and
                        // any exception from moveFocus is ignored.
                        try {
                            focusManager.moveFocus(FocusDirection.Down)
                        } catch (e: Exception) {
                            Unit
                        }
                    }
                }
            }

            // sameTabRetry is computed before the resets below, because afterwards search would
            // always be closed and both selections null. For example, on MOVIES with no detail or
            // subpage open, choosing MOVIES again counts as a retry and only moves focus into the
            // content. Choosing MOVIES while a movie detail is open is not a retry.
            val openTab: (AppNavTab) -> Unit = { tab ->
                val sameTabRetry =
                    currentTab.value == tab &&
                        !showSearchScreen.value &&
                        selectedMovieForDetails.value == null &&
                        selectedSeriesForDetails.value == null &&
                        !isSubpageOpen

                if (showSearchScreen.value) {
                    // Closing search also passes an empty query to the view model. The detail
                    // selections, return tab and every home page target are then cleared, so none
                    // of these sub-pages survives a tab choice.
                    showSearchScreen.value = false
                    viewModel.onSearchQueryChanged("")
                }
                selectedMovieForDetails.value = null
                selectedSeriesForDetails.value = null
                returnTabAfterSeriesDetail.value = null
                homeBrandPageTarget.value = null
                homeUserAddonPageTarget.value = null
                homeExploreTargetKey.value = null
                homeDynamicExploreState.value = null
                currentTab.value = tab
                if (sameTabRetry) {
                    // A retry leaves the strip's focus flag and the counter untouched and only
                    // tries to move focus into the content. Opening LIVE from another tab leaves
                    // the top bar marked focused and does not bump the counter. Any other new tab
                    // clears the flag and bumps tabContentFocusTrigger.
                    recoverFocusFromStrip()
                } else if (tab != AppNavTab.LIVE) {
                    isTvTopBarFocused.value = false
                    tabContentFocusTrigger.intValue++
                }
            }

            // Counts HOME, MOVIES and SERIES as carousel tabs unless search is open. For example,
            // LIVE with the top bar shown gets 56.dp of top padding, while HOME gets 0.dp. This
            // value sets padding only; the focus choices use the caller's isCarouselRootScreen.
            val isCarouselTab =
                !showSearchScreen.value &&
                    (currentTab.value == AppNavTab.HOME ||
                        currentTab.value == AppNavTab.MOVIES ||
                        currentTab.value == AppNavTab.SERIES)
            // Los tabs sin carrusel dejan sitio bajo la barra superior de TV.
            val contentTopPadding = if (showTvTopBar && !isCarouselTab) 56.dp else 0.dp
            // True whenever D-pad mode is on, whether or not live TV is fullscreen.
            val fullScreenLive = isLiveTvFullScreen.value || isTvDpadMode.value
            // En pantalla completa o modo D-pad no se añade padding inferior.
            val safeBottomPadding =
                when {
                    fullScreenLive -> 0.dp
                    else -> paddingValues.calculateBottomPadding()
                }

            // The top padding is applied only under a solid top bar. Otherwise the content starts
            // at the top edge, and the TV bar, when shown, is drawn over it.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(
                            bottom = safeBottomPadding,
                            top = if (showSolidTopBar) paddingValues.calculateTopPadding() else 0.dp,
                        ),
            ) {
                // The registry is provided only on carousel root screens. The entry requester is
                // provided only on non-carousel screens with no subpage open; elsewhere both are
                // null. recoverFocusFromStrip makes the same carousel choice, so the target it
                // requests is the one the screens received. LocalTvRequestSidebarFocus is null.
                CompositionLocalProvider(
                    LocalTvContentFocusRegistry provides if (isCarouselRootScreen) contentFocusRegistry else null,
                    LocalTvScreenEntryFocusRequester provides if (!isCarouselRootScreen && !isSubpageOpen) nonCarouselEntryFocusRequester else null,
                    LocalStremioTvSlotConfig provides StremioTvSlotConfig(
                        enabled = isCarouselRootScreen,
                    ),
                    LocalTvOverlayActive provides isForegroundOverlayActive,
                    LocalTvRequestSidebarFocus provides null,
                ) {
                    // Built afresh on each recomposition and invoked at once with (). Its fields
                    // are the holders this function received, plus the computed top padding.
                    // playMedia is wrapped in a lambda that forwards all five arguments unchanged.
                    DalroTixAppContent(
                        tvContentTopPadding = contentTopPadding,
                        continueWatching = continueWatching,
                        history = history,
                        viewModel = viewModel,
                        isTvDpadMode = isTvDpadMode,
                        favorites = favorites,
                        openMovieCardWithAccessCheck = openMovieCardWithAccessCheck,
                        openSeriesCardWithAccessCheck = openSeriesCardWithAccessCheck,
                        onPlayStream = onPlayStream,
                        channels = channels,
                        playlists = playlists,
                        movies = movies,
                        seriesList = seriesList,
                        playMedia = { item, url, type, selectedSeries, selectedEpisode ->
                            playMedia(item, url, type, selectedSeries, selectedEpisode)
                        },
                        activePlaylistId = activePlaylistId,
                        profileViewModel = profileViewModel,
                        currentTab = currentTab,
                        showSearchScreen = showSearchScreen,
                        homeUserAddonPageTarget = homeUserAddonPageTarget,
                        homeBrandPageTarget = homeBrandPageTarget,
                        homeExploreTargetKey = homeExploreTargetKey,
                        openContinueWatchingItem = openContinueWatchingItem,
                        isForegroundOverlayActive = isForegroundOverlayActive,
                        showAddPlaylistDialog = showAddPlaylistDialog,
                        searchScope = searchScope,
                        homeExploreTargetTitle = homeExploreTargetTitle,
                        homeDynamicExploreState = homeDynamicExploreState,
                        isLiveTvFullScreen = isLiveTvFullScreen,
                        isTvTopBarFocused = isTvTopBarFocused,
                        tabContentFocusTrigger = tabContentFocusTrigger,
                        isMovieCategoryDetailOpen = isMovieCategoryDetailOpen,
                        selectedSeriesForDetails = selectedSeriesForDetails,
                        isSeriesDetailOpen = isSeriesDetailOpen,
                        isSeriesCategoryDetailOpen = isSeriesCategoryDetailOpen,
                        returnTabAfterSeriesDetail = returnTabAfterSeriesDetail,
                        isAuthenticated = isAuthenticated,
                    )()

                }
                // The bar is drawn after the content with zIndex 20, so it sits above the content
                // and any overlay in this Box.
                if (showTvTopBar) {
                    // compact follows isTvTopBarFocused, which the bar sets itself through
                    // onFocusChanged. Moving Down from the strip runs recoverFocusFromStrip, and
                    // selecting a tab runs openTab.
                    DalroTixTvTopBar(
                        currentTab = currentTab.value,
                        searchSelected = showSearchScreen.value,
                        compact = isTvTopBarFocused.value,
                        onFocusChanged = { isTvTopBarFocused.value = it },
                        tabFocusRequesters = tvTopBarFocusRequesters,
                        searchFocusRequester = tvSearchFocusRequester,
                        onOpenSearch = {
                            searchScope.value = "ALL"
                            showSearchScreen.value = true
                        },
                        onSelectTab = openTab,
                        onMoveFocusDownToContent = recoverFocusFromStrip,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .zIndex(20f),
                    )
                }
            }
        }
