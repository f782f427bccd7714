/*
 * Renders the Home screen from state held in two places: state holders and callbacks captured when
 * the renderer is built, and values read from the view model on each composition. Each composition
 * reads the current state, builds the tap and navigation lambdas, and passes everything to
 * HomeScreen. Most lambdas write into MutableState holders owned by the caller, such as the
 * current tab, the add-playlist dialog flag, the search flags and the Explore, brand-page and
 * add-on page targets. A tap therefore takes effect when the caller recomposes on those holders,
 * not through any return value.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedSourceType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.screens.HomeScreen
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

/** Home screen content: gathers the view-model state and the remembered callbacks
 * built from the captured app state and renders [HomeScreen]. */
internal class HomeScreenContentRenderer(
    private val playlists: SnapshotStateList<Playlist>,
    private val activePlaylistId: String?,
    private val homeHistory: State<List<HistoryItem>>,
    private val favorites: SnapshotStateList<FavoriteItem>,
    private val channels: SnapshotStateList<LiveChannel>,
    private val movies: SnapshotStateList<MovieItem>,
    private val seriesList: SnapshotStateList<SeriesItem>,
    private val viewModel: DalroTixViewModel,
    private val onPlayStream: (String, String, ContentType) -> Unit,
    private val currentTab: MutableState<AppNavTab>,
    private val showAddPlaylistDialog: MutableState<Boolean>,
    private val openSeriesCardWithAccessCheck: (SeriesItem) -> Unit,
    private val openMovieCardWithAccessCheck: (MovieItem) -> Unit,
    private val openContinueWatchingItem: (HistoryItem) -> Unit,
    private val searchScope: MutableState<String>,
    private val showSearchScreen: MutableState<Boolean>,
    // Platform / studio row tap target for the Explore view.
    private val homeExploreTargetKey: MutableState<String?>,
    private val homeExploreTargetTitle: MutableState<String>,
    // Platform / studio handoff to the brand page.
    private val homeBrandPageTarget: MutableState<Triple<CatalogGroup, String, String>?>,
    // Installed user add-on catalog rows and the add-on page they open.
    private val visibleHomeUserAddonBundles: List<UserAddonCatalogBundle>,
    private val homeUserAddonPageTarget: MutableState<UserAddonCatalogBundle?>,
    // Dynamic Featured slot opened outside a loaded catalog shelf.
    private val homeDynamicExploreState: MutableState<DynamicFeaturedState?>,
    // A foreground overlay keeps Home from counting as visible.
    private val isForegroundOverlayActive: Boolean,
    private val homeListState: LazyListState
) {

    // Builds the HomeScreen arguments and renders it; visible is the caller's own visibility flag,
    // combined later with the overlay flag.
    @Composable
    operator fun invoke(visible: Boolean) {
        // The locals alias the captured lists and view-model properties, so HomeScreen gets the
        // same list instances and sees their later changes.
        val playlists_ = playlists
        val activePlaylistId_ = activePlaylistId
        // Reading .value here subscribes this composition to history changes, so Home recomposes
        // when the history list is replaced.
        val homeHistory_ = homeHistory.value
        val favorites_ = favorites
        val channels_ = channels
        val movies_ = movies
        val seriesList_ = seriesList
        val popularMovies_ = viewModel.popularMovies
        val popularSeries_ = viewModel.popularSeries
        val newReleases_ = viewModel.newReleases
        val trendingMovies_ = viewModel.trendingMovies
        val featuredBannerItems_ = viewModel.featuredBannerItems
        val homeCategoryCarousels_ = viewModel.homeCategoryCarousels
        val homePreviewMovies_ = viewModel.homePreviewMovies
        val homePreviewSeries_ = viewModel.homePreviewSeries
        // Like the history read, .value makes a new favorite-id set trigger recomposition.
        val favoriteIds_ = viewModel.favoriteIdsSet.value
        val isLoadingFeaturedBanners_ = viewModel.isLoadingFeaturedBanners
        val onPlayStream_ = onPlayStream
        // Remembered without keys, so the same lambda instance is reused across recompositions and
        // keeps writing to the holder captured on the first composition.
        val onNavigateToTab_ = remember { { tab: AppNavTab -> currentTab.value = tab } }
        val onAddPlaylist_ = remember { { showAddPlaylistDialog.value = true } }
        // Not remembered, so a new lambda is built on every composition; the same holds for the
        // other unwrapped view-model lambdas below.
        val onToggleFav_ = { c: LiveChannel -> viewModel.toggleFavoriteChannel(c) }
        val onToggleMovieFav_ = { m: MovieItem -> viewModel.toggleFavoriteMovie(m) }
        // Keyed on the access-check callback, so passing a new callback replaces the cached lambda
        // instead of keeping the old one.
        val onSeriesClick_ = remember(openSeriesCardWithAccessCheck) {
            { s: SeriesItem -> openSeriesCardWithAccessCheck(s) }
        }
        // Series entries listed as movies carry a "series_" or "-" id prefix.
        val isHomeTab_onMovieClickC = remember(seriesList_, openSeriesCardWithAccessCheck, openMovieCardWithAccessCheck) {
            { m: MovieItem ->
                if (m.id.startsWith("series_") || m.id.startsWith("-")) {
                    // The two prefixes are stripped in order, e.g. "series_12" gives "12", "-45"
                    // gives "45", and "series_-7" gives "-7" and then "7".
                    val realId = m.id.removePrefix("series_").removePrefix("-")
                    // The lookup runs against the seriesList captured when the lambda was
                    // remembered; the lambda is rebuilt only when a remember key changes.
                    val ser = seriesList_.find { it.id == realId }
                    // If no series has the stripped id, the tap does nothing: it is neither opened
                    // as a series nor sent on as a movie.
                    if (ser != null) {
                        openSeriesCardWithAccessCheck(ser)
                    }
                } else {
                    // Ids without either prefix go straight to the movie card through its access
                    // check.
                    openMovieCardWithAccessCheck(m)
                }
            }
        }
        // Passed through unchanged, so continue-watching taps use the caller's own handling.
        val onContinueWatchingClick_ = openContinueWatchingItem
        val onRemoveHistory_ = { item: HistoryItem -> viewModel.removeHistoryItem(item) }
        val onShowSearch_ = remember {
            {
                // Every search opened from Home resets the scope to "ALL", whatever scope an
                // earlier search left behind.
                searchScope.value = "ALL"
                showSearchScreen.value = true
            }
        }
        val homeCatalogEntries_ = viewModel.homeCatalogEntries
        val homeCatalogShelves_ = viewModel.homeCatalogShelves
        val homeCatalogLoadingKeys_ = viewModel.homeCatalogLoadingKeys
        val homeCatalogExhaustedKeys_ = viewModel.homeCatalogExhaustedKeys
        val selectedHomePlatformId_ = viewModel.selectedHomePlatformId
        val isLoadingHomePlatform_ = viewModel.isLoadingHomePlatform
        val onSelectHomePlatform_ = { id: String -> viewModel.selectHomePlatform(id) }
        val selectedHomeStudioId_ = viewModel.selectedHomeStudioId
        val isLoadingHomeStudio_ = viewModel.isLoadingHomeStudio
        val onSelectHomeStudio_ = { id: String -> viewModel.selectHomeStudio(id) }
        // Both row-loading handlers are new objects built from the view model on every
        // composition.
        val onLoadHomeRow_ = RenderHomeScreenContentLambda7(viewModel)
        val onLoadMoreHomeRow_ = RenderHomeScreenContentLambda8(viewModel)
        val onOpenHomeExploreRow_ = remember {
            { key: String, title: String ->
                homeExploreTargetKey.value = key
                // Key and title are set together so the Explore view never pairs a new key with an
                // old title.
                homeExploreTargetTitle.value = title
            }
        }
        // Calls ensureHomeBrandLoaded before publishing the target, so loading for that group and
        // entity starts before the brand page reads the Triple.
        val onOpenHomeBrandPage_ = {
                group: CatalogGroup,
                entityId: String,
                initialFilter: String
                ->
                viewModel.ensureHomeBrandLoaded(group, entityId)
                homeBrandPageTarget.value = Triple(group, entityId, initialFilter)
            }
        // Storing the bundle is the whole action; the caller opens the add-on page by observing
        // this holder.
        val onOpenHomeUserAddonPage_ =
            remember {
                { bundle: UserAddonCatalogBundle ->
                    homeUserAddonPageTarget.value = bundle
                }
            }
        // Dynamic Featured Hero tap: a slot tied to a loaded shelf opens that shelf in
        // Explore; a non-shelf slot prepares its TMDB source and opens it in Explore.
        val dynamicFeaturedSlots_ = viewModel.dynamicFeaturedSlots
        // Three cases in order: the slot's catalogKey names a shelf currently in
        // homeCatalogShelves, it is a shelf-type slot whose shelf is missing, or it is any other
        // source.
        val onOpenDynamicFeatured_ =
            { dyn: DynamicFeaturedState ->
                val shelfKey = dyn.catalogKey
                if (!shelfKey.isNullOrBlank() && viewModel.homeCatalogShelves.containsKey(shelfKey)) {
                    // Clearing the dynamic state first lets Explore show the shelf by key alone,
                    // without a leftover TMDB slot from an earlier tap.
                    homeDynamicExploreState.value = null
                    homeExploreTargetKey.value = shelfKey
                    // The slot title, not the shelf's own title, labels the Explore view.
                    homeExploreTargetTitle.value = dyn.title
                } else if (dyn.sourceType == DynamicFeaturedSourceType.CATALOG_SHELF) {
                    // Shelf slot whose shelf is not loaded: fall back to the Series or Movies tab.
                    currentTab.value = if (dyn.items.any { it.type == ContentType.SERIES }) AppNavTab.SERIES else AppNavTab.MOVIES
                } else {
                    // The TMDB explore source is prepared before the state and key are published,
                    // so Explore finds it ready when it reacts to the key.
                    viewModel.prepareDynamicFeaturedTmdbExplore(dyn)
                    homeDynamicExploreState.value = dyn
                    // A fixed key marks the TMDB case; Explore must read homeDynamicExploreState
                    // for the actual slot, since every TMDB slot shares this key.
                    homeExploreTargetKey.value = "dynamic_tmdb_featured"
                    homeExploreTargetTitle.value = dyn.title
                }
            }
        // Both the CATALOG_SHELF fallback and a loaded-shelf tap change only caller state, so
        // HomeScreen itself just passes the slot to onOpenDynamicFeatured.
        HomeScreen(
            playlists = playlists_,
            activePlaylistId = activePlaylistId_,
            history = homeHistory_,
            favorites = favorites_,
            channels = channels_,
            movies = movies_,
            seriesList = seriesList_,
            popularMovies = popularMovies_,
            popularSeries = popularSeries_,
            newReleases = newReleases_,
            trendingMovies = trendingMovies_,
            featuredBannerItems = featuredBannerItems_,
            homeCategoryCarousels = homeCategoryCarousels_,
            homePreviewMovies = homePreviewMovies_,
            homePreviewSeries = homePreviewSeries_,
            favoriteIds = favoriteIds_,
            isLoadingFeaturedBanners = isLoadingFeaturedBanners_,
            onPlayStream = onPlayStream_,
            onNavigateToTab = onNavigateToTab_,
            onAddPlaylist = onAddPlaylist_,
            onToggleFavorite = onToggleFav_,
            onToggleFavoriteMovie = onToggleMovieFav_,
            onSeriesClick = onSeriesClick_,
            onMovieClick = isHomeTab_onMovieClickC,
            onContinueWatchingClick = onContinueWatchingClick_,
            onRemoveHistory = onRemoveHistory_,
            onShowSearch = onShowSearch_,
            catalogEntries = homeCatalogEntries_,
            shelves = homeCatalogShelves_,
            loadingKeys = homeCatalogLoadingKeys_,
            exhaustedKeys = homeCatalogExhaustedKeys_,
            brandPlatformId = selectedHomePlatformId_,
            platformLoading = isLoadingHomePlatform_,
            onBrandPlatformChange = onSelectHomePlatform_,
            studioId = selectedHomeStudioId_,
            studioLoading = isLoadingHomeStudio_,
            onStudioChange = onSelectHomeStudio_,
            onLoadRow = onLoadHomeRow_,
            onLoadMoreRow = onLoadMoreHomeRow_,
            onOpenExploreRow = onOpenHomeExploreRow_,
            onOpenBrandPage = onOpenHomeBrandPage_,
            userAddonCatalogRows = visibleHomeUserAddonBundles,
            onOpenUserAddonPage = onOpenHomeUserAddonPage_,
            dynamicFeaturedSlots = dynamicFeaturedSlots_,
            // Home counts as hidden while a foreground overlay is shown.
            isScreenVisible = visible && !isForegroundOverlayActive,
            listState = homeListState,
            onOpenDynamicFeatured = onOpenDynamicFeatured_
        )
    }
}
