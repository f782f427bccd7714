package com.dalrotix.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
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
 * Main content area with the TV top bar laid over it. Every piece of state comes in with its own
 * change callback, so this function owns no state. It decides how focus moves between the top
 * strip and the content.
 */
@Composable
internal fun DalroTixAppContent(
    paddingValues: PaddingValues,
    showTvTopBar: Boolean,
    showSolidTopBar: Boolean,
    showSearchScreen: Boolean,
    onShowSearchScreenChange: (Boolean) -> Unit,
    currentTab: AppNavTab,
    onCurrentTabChange: (AppNavTab) -> Unit,
    tvSearchFocusRequester: FocusRequester,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    contentFocusRegistry: TvContentFocusRegistry,
    isTvTopBarFocused: Boolean,
    onIsTvTopBarFocusedChange: (Boolean) -> Unit,
    isLiveTvFullScreen: Boolean,
    onIsLiveTvFullScreenChange: (Boolean) -> Unit,
    isTvDpadMode: Boolean,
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
    activePlaylistId: String,
    profileViewModel: ProfileViewModel,
    selectedMovieForDetails: MovieItem?,
    onSelectedMovieForDetailsChange: (MovieItem?) -> Unit,
    selectedSeriesForDetails: SeriesItem?,
    onSelectedSeriesForDetailsChange: (SeriesItem?) -> Unit,
    returnTabAfterSeriesDetail: AppNavTab?,
    onReturnTabAfterSeriesDetailChange: (AppNavTab?) -> Unit,
    homeBrandPageTarget: Triple<CatalogGroup, String, String>?,
    onHomeBrandPageTargetChange: (Triple<CatalogGroup, String, String>?) -> Unit,
    homeUserAddonPageTarget: UserAddonCatalogBundle?,
    onHomeUserAddonPageTargetChange: (UserAddonCatalogBundle?) -> Unit,
    homeExploreTargetKey: String?,
    onHomeExploreTargetKeyChange: (String?) -> Unit,
    openContinueWatchingItem: (HistoryItem) -> Unit,
    showAddPlaylistDialog: Boolean,
    onShowAddPlaylistDialogChange: (Boolean) -> Unit,
    searchScope: String,
    onSearchScopeChange: (String) -> Unit,
    homeExploreTargetTitle: String?,
    onHomeExploreTargetTitleChange: (String?) -> Unit,
    homeDynamicExploreState: DynamicFeaturedState?,
    onHomeDynamicExploreStateChange: (DynamicFeaturedState?) -> Unit,
    tabContentFocusTrigger: Int,
    onTabContentFocusTriggerChange: (Int) -> Unit,
    isMovieCategoryDetailOpen: Boolean,
    onIsMovieCategoryDetailOpenChange: (Boolean) -> Unit,
    isSeriesDetailOpen: Boolean,
    onIsSeriesDetailOpenChange: (Boolean) -> Unit,
    isSeriesCategoryDetailOpen: Boolean,
    onIsSeriesCategoryDetailOpenChange: (Boolean) -> Unit,
    isAuthenticated: Boolean,
    focusRecoveryScope: kotlinx.coroutines.CoroutineScope,
    focusManager: androidx.compose.ui.focus.FocusManager,
) {
            // Devuelve el foco a la barra superior: buscador si está abierto, si no el tab actual (o Home).
            val requestTopNavFocus: () -> Boolean =
                remember(showTvTopBar, showSearchScreen, currentTab) {
                    {
                        // Without the TV top bar there is nothing to focus, so the caller gets
                        // false.
                        if (showTvTopBar) {
                            // requestFocus throws when the requester is not attached to a node.
                            // That case is reported as false instead of crashing the key handler.
                            try {
                                val target =
                                    if (showSearchScreen) {
                                        tvSearchFocusRequester
                                    } else {
                                        tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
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
            // SideEffect runs after each composition that is applied. The registry therefore
            // always holds the latest focus flag and a lambda built from the current
            // showSearchScreen and currentTab, never values from a composition that was thrown
            // away.
            SideEffect {
                contentFocusRegistry.isSidebarFocused = isTvTopBarFocused
                contentFocusRegistry.onRequestTopNavFocus = requestTopNavFocus
            }

            // Moves focus from the top strip down into the content. Carousel root screens go
            // through the registry. Other screens use their entry requester.
            val recoverFocusFromStrip: () -> Unit = {
                val movedIntoContent =
                    if (isCarouselRootScreen) {
                        contentFocusRegistry.requestFocusIntoContent()
                    } else {
                        // An entry requester that is not attached throws. runCatching turns that
                        // into "not moved" so the fallback below runs.
                        runCatching { nonCarouselEntryFocusRequester.requestFocus() }.isSuccess
                    }
                if (!movedIntoContent) {
                    if (isCarouselRootScreen) {
                        // Reintenta cuando el contenido ya esté compuesto.
                        focusRecoveryScope.launch {
                            // Suspends until the next frame so the content can compose and attach
                            // its focus targets before the registry is asked again.
                            withFrameNanos { }
                            if (!contentFocusRegistry.requestFocusIntoContent()) {
                                // If the content still takes no focus, falls back to a plain
                                // downward focus move.
                                focusManager.moveFocus(FocusDirection.Down)
                            }
                        }
                    } else {
                        // Exceptions are swallowed here, so a failed move leaves focus where it
                        // was.
                        try {
                            focusManager.moveFocus(FocusDirection.Down)
                        } catch (e: Exception) {
                            Unit
                        }
                    }
                }
            }

            // Switches tabs and returns the target tab to its root. Search, detail pages, brand,
            // addon and explore targets are all cleared before the tab changes.
            val openTab: (AppNavTab) -> Unit = { tab ->
                val sameTabRetry =
                    currentTab == tab &&
                        !showSearchScreen &&
                        selectedMovieForDetails == null &&
                        selectedSeriesForDetails == null &&
                        !isSubpageOpen

                if (showSearchScreen) {
                    // Closing search also clears the query, so search opens empty next time.
                    onShowSearchScreenChange(false)
                    viewModel.onSearchQueryChanged("")
                }
                onSelectedMovieForDetailsChange(null)
                onSelectedSeriesForDetailsChange(null)
                onReturnTabAfterSeriesDetailChange(null)
                onHomeBrandPageTargetChange(null)
                onHomeUserAddonPageTargetChange(null)
                onHomeExploreTargetKeyChange(null)
                onHomeDynamicExploreStateChange(null)
                onCurrentTabChange(tab)
                if (sameTabRetry) {
                    // Picking the tab already shown with nothing over it changes no content, so
                    // focus is pushed down directly.
                    recoverFocusFromStrip()
                } else if (tab != AppNavTab.LIVE) {
                    // For LIVE the top-bar flag and the focus trigger are left alone.
                    onIsTvTopBarFocusedChange(false)
                    // Bumping the trigger is what asks the new tab's content to take focus. It is
                    // passed on as tabContentFocusTrigger.
                    onTabContentFocusTriggerChange(tabContentFocusTrigger + 1)
                }
            }

            // HOME, MOVIES and SERIES count as carousel tabs only while search is hidden.
            val isCarouselTab =
                !showSearchScreen &&
                    (currentTab == AppNavTab.HOME ||
                        currentTab == AppNavTab.MOVIES ||
                        currentTab == AppNavTab.SERIES)
            // Los tabs sin carrusel dejan sitio bajo la barra superior de TV.
            val contentTopPadding = if (showTvTopBar && !isCarouselTab) 56.dp else 0.dp
            // For example, with the TV bar shown, LIVE gets 56.dp of top padding and HOME gets
            // 0.dp, so the carousel runs under the bar.
            val fullScreenLive = isLiveTvFullScreen || isTvDpadMode
            // En pantalla completa o modo D-pad no se añade padding inferior.
            val safeBottomPadding =
                when {
                    fullScreenLive -> 0.dp
                    else -> paddingValues.calculateBottomPadding()
                }

            // The top inset is applied only with a solid top bar. Otherwise the content extends
            // under it.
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
                // provided only on non-carousel screens with no subpage open. At most one entry
                // path is visible to the content, and neither is visible on a non-carousel
                // subpage.
                CompositionLocalProvider(
                    LocalTvContentFocusRegistry provides if (isCarouselRootScreen) contentFocusRegistry else null,
                    LocalTvScreenEntryFocusRequester provides if (!isCarouselRootScreen && !isSubpageOpen) nonCarouselEntryFocusRequester else null,
                    LocalStremioTvSlotConfig provides StremioTvSlotConfig(
                        isHomeRoot = isCarouselRootScreen,
                    ),
                    LocalTvOverlayActive provides isForegroundOverlayActive,
                    LocalTvRequestSidebarFocus provides null,
                ) {
                    HiddenByNTStateBag(
                        contentTopPadding = contentTopPadding,
                        profileViewModel = profileViewModel,
                        history = history,
                        continueWatching = continueWatching,
                        viewModel = viewModel,
                        isHome = currentTab == AppNavTab.HOME,
                        favorites = favorites,
                        openMovieCardWithAccessCheck = openMovieCardWithAccessCheck,
                        openSeriesCardWithAccessCheck = openSeriesCardWithAccessCheck,
                        setSelectedSeries = onSelectedSeriesForDetailsChange,
                        onPlayStream = onPlayStream,
                        channels = channels,
                        playlists = playlists,
                        currentTab = currentTab,
                        setCurrentTab = onCurrentTabChange,
                        setReturnTabAfterSeriesDetail = onReturnTabAfterSeriesDetailChange,
                        homeBrandPageTarget = homeBrandPageTarget,
                        setHomeBrandPageTarget = onHomeBrandPageTargetChange,
                        setHomeUserAddonPageTarget = onHomeUserAddonPageTargetChange,
                        setHomeExploreTargetKey = onHomeExploreTargetKeyChange,
                        setHomeDynamicExploreState = onHomeDynamicExploreStateChange,
                        openContinueWatchingItem = openContinueWatchingItem,
                        showAddPlaylistDialog = showAddPlaylistDialog,
                        setShowAddPlaylistDialog = onShowAddPlaylistDialogChange,
                        modifier = Modifier,
                        isTV = isTvDpadMode,
                        setShowSearchScreen = onShowSearchScreenChange,
                        setSearchScope = onSearchScopeChange,
                        currentSearchScope = searchScope,
                        movies = movies,
                        seriesList = seriesList,
                        playMedia = { item, url, type, selectedSeries, selectedEpisode ->
                            playMedia(item, url, type, selectedSeries, selectedEpisode)
                        },
                        selectedSeriesForDetails = selectedSeriesForDetails,
                        activePlaylistId = activePlaylistId,
                        isLiveTvFullScreen = isLiveTvFullScreen,
                        setIsLiveTvFullScreen = onIsLiveTvFullScreenChange,
                        isTvTopBarFocused = isTvTopBarFocused,
                        isTvDpadMode = isTvDpadMode,
                        isForegroundOverlayActive = isForegroundOverlayActive,
                        showSearchScreen = showSearchScreen,
                        setSelectedSeriesForDetails = onSelectedSeriesForDetailsChange,
                        homeExploreTargetKey = homeExploreTargetKey,
                        homeExploreTargetTitle = homeExploreTargetTitle,
                        setHomeExploreTargetTitle = onHomeExploreTargetTitleChange,
                        homeDynamicExploreState = homeDynamicExploreState,
                        tabContentFocusTrigger = tabContentFocusTrigger,
                        homeUserAddonPageTarget = homeUserAddonPageTarget,
                        isMovieCategoryDetailOpen = isMovieCategoryDetailOpen,
                        onMovieCategoryDetailOpenChanged = onIsMovieCategoryDetailOpenChange,
                        isSeriesDetailOpen = isSeriesDetailOpen,
                        onSeriesDetailOpenChanged = onIsSeriesDetailOpenChange,
                        isSeriesCategoryDetailOpen = isSeriesCategoryDetailOpen,
                        onSeriesCategoryDetailOpenChanged = onIsSeriesCategoryDetailOpenChange,
                        isAuthenticated = isAuthenticated,
                        returnTabAfterSeriesDetail = returnTabAfterSeriesDetail,
                    )

                }
                // Drawn after the content and raised with zIndex 20, so the bar stays on top of
                // content that scrolls under it. Search clicks set the scope to "ALL" before the
                // screen is shown.
                if (showTvTopBar) {
                    DalroTixTvTopBar(
                        currentTab = currentTab,
                        showSearchScreen = showSearchScreen,
                        isTvTopBarFocused = isTvTopBarFocused,
                        onTopBarFocusChanged = { onIsTvTopBarFocusedChange(it) },
                        tvTopBarFocusRequesters = tvTopBarFocusRequesters,
                        tvSearchFocusRequester = tvSearchFocusRequester,
                        onSearchClick = {
                            onSearchScopeChange("ALL")
                            onShowSearchScreenChange(true)
                        },
                        onTabSelected = openTab,
                        onMoveFocusDownToContent = recoverFocusFromStrip,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .zIndex(20f),
                    )
                }
            }
        }
