package com.dalrotix.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.GlobalAddonSyncManager
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.components.AppUpdateDialog
import com.dalrotix.app.ui.screens.HomeScreen
import com.dalrotix.app.ui.screens.LiveTvScreen
import com.dalrotix.app.ui.screens.LoginScreen
import com.dalrotix.app.ui.screens.MovieDetailsScreen
import com.dalrotix.app.ui.screens.MoviesScreen
import com.dalrotix.app.ui.screens.PlayerScreen
import com.dalrotix.app.ui.screens.PlaylistsScreen
import com.dalrotix.app.ui.screens.ProfileScreen
import com.dalrotix.app.ui.screens.SearchScreen
import com.dalrotix.app.ui.screens.SeriesScreen
import com.dalrotix.app.ui.screens.SupabaseAuthManager
import com.dalrotix.app.ui.screens.TvTopBar
import com.dalrotix.app.ui.screens.cleanM3uTitle
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.AppUpdateUiState
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import com.dalrotix.app.util.LocalTvOverlayActive
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.TvContentFocusRegistry
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DalroTixApp(
    isFullScreen: Boolean = false,
    viewModel: DalroTixViewModel = viewModel(),
    profileViewModel: ProfileViewModel = viewModel()
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    var isAuthenticated by remember {
        mutableStateOf(SupabaseAuthManager.hasPersistedSession(context))
    }
    var currentTab by remember { mutableStateOf(AppNavTab.HOME) }
    var showAddPlaylistDialog by remember { mutableStateOf(false) }
    var showSearchScreen by remember { mutableStateOf(false) }
    var currentInlinePlaylistCategoryKey by remember { mutableStateOf("ALL") }
    var homeExploreTargetKey by remember { mutableStateOf<String?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var playlistDetailTarget by remember { mutableStateOf<String?>(null) }
    var homeBrandPageTarget by remember { mutableStateOf<Triple<CatalogGroup, String, String>?>(null) }
    var homeUserAddonPageTarget by remember { mutableStateOf<UserAddonCatalogBundle?>(null) }
    var playingMedia by remember { mutableStateOf<PlayingMedia?>(null) }
    var selectedSeriesForDetails by remember { mutableStateOf<SeriesItem?>(null) }
    var selectedMovieForDetails by remember { mutableStateOf<MovieItem?>(null) }
    var returnTabAfterSeriesDetail by remember { mutableStateOf<AppNavTab?>(null) }
    var isLiveTvFullScreen by remember { mutableStateOf(false) }
    var isSeriesDetailOpen by remember { mutableStateOf(false) }
    var isMovieCategoryDetailOpen by remember { mutableStateOf(false) }
    var isSeriesCategoryDetailOpen by remember { mutableStateOf(false) }
    var showExpiredPaywallModal by remember { mutableStateOf(false) }
    var blockedCardTitle by remember { mutableStateOf("") }
    var pendingMovieAfterPayment by remember { mutableStateOf<MovieItem?>(null) }
    var pendingSeriesAfterPayment by remember { mutableStateOf<SeriesItem?>(null) }

    val profileState by profileViewModel.uiState.collectAsState()
    // An unauthenticated start only tries to restore a session. Success flips isAuthenticated,
    // which restarts this effect in the authenticated branch. That branch restores again, then
    // syncs access, loads the profile and starts the addon sync.
    LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) {
            if (SupabaseAuthManager.restoreSessionIfNeeded(context)) {
                isAuthenticated = true
            }
            return@LaunchedEffect
        }
        SupabaseAuthManager.restoreSessionIfNeeded(context)
        SupabaseAuthManager.syncProfileAccessFromSupabase(context)
        profileViewModel.loadUserProfile(context)
        GlobalAddonSyncManager.syncIfStaleInBackground(context)
    }
    // Keyed on the payment fields, so it acts only when they change while the paywall is shown. It
    // then reopens the item that was blocked. A pending series also switches to the SERIES tab.
    LaunchedEffect(profileState.isPixPaid, profileState.daysRemaining) {
        if (showExpiredPaywallModal && (profileState.isPixPaid || profileState.daysRemaining > 0)) {
            showExpiredPaywallModal = false
            pendingMovieAfterPayment?.let { pending ->
                pendingMovieAfterPayment = null
                selectedMovieForDetails = pending
            }
            pendingSeriesAfterPayment?.let { pending ->
                pendingSeriesAfterPayment = null
                selectedSeriesForDetails = pending
                currentTab = AppNavTab.SERIES
            }
        }
    }

    // Returning here drops every remember and effect below from composition. Their focus flags,
    // counters and registry start fresh after the next login. State declared above this point
    // survives logout.
    if (!isAuthenticated) {
        LoginScreen(
            onLoginSuccess = {
                isAuthenticated = true
            },
            onBack = {
                isAuthenticated = false
            }
        )
        return
    }

    LaunchedEffect(currentTab) {
        // Leaving a tab resets that tab's open-detail flags. Returning to it starts from its root
        // view.
        if (currentTab != AppNavTab.LIVE) isLiveTvFullScreen = false
        if (currentTab != AppNavTab.MOVIES) {
            isMovieCategoryDetailOpen = false
        }
        if (currentTab != AppNavTab.SERIES) {
            isSeriesDetailOpen = false
            isSeriesCategoryDetailOpen = false
        }
        if (currentTab != AppNavTab.HOME) {
            homeExploreTargetKey = null
            homeBrandPageTarget = null
            homeUserAddonPageTarget = null
        }
    }

    val playlists = viewModel.playlists
    val activePlaylistId = viewModel.activePlaylistId
    val channels = viewModel.channels
    val movies = viewModel.movies
    val seriesList = viewModel.seriesList
    val favorites = viewModel.favorites
    val history = viewModel.history
    val continueWatching = viewModel.continueWatching

    // Access is granted by any one of: premium, Pix paid, days remaining above zero, or the cached
    // premium flag.
    val hasContentAccess: () -> Boolean = {
        profileState.isPremium || profileState.isPixPaid || profileState.daysRemaining > 0 ||
            SupabaseAuthManager.isCachedPremium(context)
    }

    // Opens the movie details, or the paywall when access has expired.
    val onMovieClick: (MovieItem) -> Unit = remember(hasContentAccess) {
        { movie ->
            if (hasContentAccess()) {
                selectedMovieForDetails = movie
            } else {
                blockedCardTitle = movie.name
                pendingMovieAfterPayment = movie
                pendingSeriesAfterPayment = null
                showExpiredPaywallModal = true
            }
        }
    }
    val onSeriesClick: (SeriesItem) -> Unit = remember(hasContentAccess) {
        { series ->
            if (hasContentAccess()) {
                selectedSeriesForDetails = series
                currentTab = AppNavTab.SERIES
            } else {
                blockedCardTitle = series.name
                pendingSeriesAfterPayment = series
                pendingMovieAfterPayment = null
                showExpiredPaywallModal = true
            }
        }
    }

    // Every play path passes through this access check. A blocked play records no pending item, so
    // after payment only the paywall closes and nothing resumes.
    fun playContent(url: String, title: String, type: ContentType, contentId: String?, initialPosition: Long) {
        if (!hasContentAccess()) {
            blockedCardTitle = title
            showExpiredPaywallModal = true
            return
        }
        // The movie is matched by URL or by contentId whatever the type, and its id fills in a
        // missing contentId. A series is only looked up for SERIES, by an episode with the same
        // stream URL.
        val movie = movies.firstOrNull { it.streamUrl == url || it.id == contentId }
        val series = if (type == ContentType.SERIES) {
            seriesList.firstOrNull { s -> s.seasons.any { season -> season.episodes.any { it.streamUrl == url } } }
        } else {
            null
        }
        val episode = series?.seasons?.flatMap { it.episodes }?.firstOrNull { it.streamUrl == url }
        playingMedia = PlayingMedia(
            url = url,
            title = title,
            type = type,
            initialPosition = initialPosition,
            contentId = contentId ?: movie?.id,
            seriesItem = series,
            currentEpisode = episode,
        )
    }

    val onPlayContent: (String, String, ContentType, String?, Long) -> Unit =
        remember(::playContent) { ::playContent }

    // An index outside the channel list is ignored.
    val playChannel: (Int) -> Unit = { index ->
        channels.getOrNull(index)?.let { channel ->
            onPlayContent(channel.streamUrl, channel.name, ContentType.LIVE, channel.id, 0L)
        }
    }
    val findMovie: (HistoryItem) -> MovieItem? = { item ->
        movies.firstOrNull { it.id == item.contentId || it.streamUrl == item.streamUrl }
    }
    val findSeries: (HistoryItem) -> SeriesItem? = { item ->
        seriesList.firstOrNull {
            // The title prefix before " - " is compared ignoring case. For example, "Dark -
            // Episode 3" matches the series "dark". This is the same "name - episode" format used
            // for next-episode playback.
            it.id == item.contentId || it.name.equals(item.title.substringBefore(" - ").trim(), ignoreCase = true)
        }
    }
    val onHistoryItemClick: (HistoryItem) -> Unit =
        remember(hasContentAccess, findMovie, onPlayContent, findSeries, playChannel) {
            { item ->
                if (!hasContentAccess()) {
                    blockedCardTitle = item.title
                    pendingMovieAfterPayment = if (item.type == ContentType.MOVIE) findMovie(item) else null
                    pendingSeriesAfterPayment = if (item.type == ContentType.SERIES) findSeries(item) else null
                    showExpiredPaywallModal = true
                } else {
                    when (item.type) {
                        ContentType.MOVIE -> {
                            val movie = findMovie(item)
                            if (movie != null) {
                                selectedMovieForDetails = movie
                            } else {
                                onPlayContent(item.streamUrl, item.title, item.type, item.contentId, 0L)
                            }
                        }
                        ContentType.SERIES -> {
                            val series = findSeries(item)
                            if (series != null) {
                                // Remembered so that SeriesScreen onBack returns to the tab the
                                // history item was opened from instead of staying on SERIES.
                                returnTabAfterSeriesDetail = currentTab
                                selectedSeriesForDetails = series
                                isSeriesDetailOpen = true
                                currentTab = AppNavTab.SERIES
                            } else {
                                onPlayContent(item.streamUrl, item.title, item.type, item.contentId, 0L)
                            }
                        }
                        else -> onPlayContent(item.streamUrl, item.title, item.type, item.contentId, 0L)
                    }
                }
            }
        }
    // Details are closed first, so a blocked related movie shows the paywall with nothing
    // underneath and becomes the pending movie.
    val openRelatedMovie: (MovieItem) -> Unit = { movie ->
        selectedMovieForDetails = null
        onMovieClick(movie)
    }

    val isTvDpadMode by TvUiUtils.isDpadModeActive
    var isTvTopBarFocused by remember { mutableStateOf(false) }
    val tvTopBarFocusRequesters = remember {
        mapOf(
            AppNavTab.HOME to FocusRequester(),
            AppNavTab.LIVE to FocusRequester(),
            AppNavTab.MOVIES to FocusRequester(),
            AppNavTab.SERIES to FocusRequester(),
            AppNavTab.PLAYLISTS to FocusRequester(),
            AppNavTab.PROFILE to FocusRequester(),
        )
    }
    val tvSearchFocusRequester = remember { FocusRequester() }

    // When several BackHandlers are enabled at once, the one composed last receives the back
    // press. The enabled conditions of the handlers below are chained so that only the innermost
    // open page closes.
    BackHandler(enabled = showExpiredPaywallModal) {
        showExpiredPaywallModal = false
    }
    BackHandler(enabled = showSearchScreen) {
        showSearchScreen = false
    }
    BackHandler(
        enabled = homeUserAddonPageTarget != null && selectedMovieForDetails == null && playingMedia == null
    ) {
        homeUserAddonPageTarget = null
    }
    BackHandler(
        enabled = homeBrandPageTarget != null && homeUserAddonPageTarget == null &&
            selectedMovieForDetails == null && playingMedia == null
    ) {
        homeBrandPageTarget = null
    }
    BackHandler(
        enabled = homeExploreTargetKey != null && homeBrandPageTarget == null && homeUserAddonPageTarget == null &&
            selectedMovieForDetails == null && playingMedia == null
    ) {
        homeExploreTargetKey = null
    }
    BackHandler(enabled = selectedMovieForDetails != null && playingMedia == null) {
        selectedMovieForDetails = null
    }

    // A series selected for details counts as a subpage even before SeriesScreen reports its
    // detail as open.
    val isSubpageOpen = homeBrandPageTarget != null || homeUserAddonPageTarget != null ||
        homeExploreTargetKey != null || isMovieCategoryDetailOpen || isSeriesCategoryDetailOpen ||
        isSeriesDetailOpen || selectedSeriesForDetails != null
    val isCarouselRootScreen = !showSearchScreen && !isSubpageOpen &&
        (currentTab == AppNavTab.HOME || currentTab == AppNavTab.MOVIES || currentTab == AppNavTab.SERIES)
    val showTvTopBar = isTvDpadMode && !isLiveTvFullScreen && !isSeriesDetailOpen && !isSubpageOpen

    // Cleared when the bar hides, so the back handlers never act on focus from a bar that is not
    // shown.
    LaunchedEffect(showTvTopBar) {
        if (!showTvTopBar) {
            isTvTopBarFocused = false
        }
    }
    var anyTvFocusActive by remember { mutableStateOf(false) }
    var tvTopBarFocusRequestKey by remember { mutableIntStateOf(0) }
    val focusScope = rememberCoroutineScope()

    // Back from the content moves focus up to the TV top bar.
    BackHandler(
        enabled = isTvDpadMode && currentTab != AppNavTab.LIVE && !isLiveTvFullScreen && !isSeriesDetailOpen &&
            !isMovieCategoryDetailOpen && !isSeriesCategoryDetailOpen && (!isTvTopBarFocused || !anyTvFocusActive) &&
            playingMedia == null && selectedMovieForDetails == null && selectedSeriesForDetails == null &&
            homeExploreTargetKey == null && homeBrandPageTarget == null && homeUserAddonPageTarget == null &&
            !showSearchScreen && !showAddPlaylistDialog && !showExpiredPaywallModal
    ) {
        isTvTopBarFocused = true
        // Bumping the key restarts the tab-focus effect, which requests top bar focus again after
        // the next composition. This covers the case where the direct request below fails.
        tvTopBarFocusRequestKey++
        try {
            (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
        } catch (_: Throwable) {
            // The top bar may not be attached yet.
        }
    }
    // Back from a secondary tab returns to the home tab.
    BackHandler(
        enabled = currentTab != AppNavTab.HOME && currentTab != AppNavTab.LIVE && playingMedia == null &&
            selectedMovieForDetails == null && selectedSeriesForDetails == null && !isSeriesDetailOpen &&
            !showSearchScreen && !showAddPlaylistDialog &&
            (!isTvDpadMode || isTvTopBarFocused && anyTvFocusActive)
    ) {
        homeBrandPageTarget = null
        homeUserAddonPageTarget = null
        homeExploreTargetKey = null
        playlistDetailTarget = null
        isTvTopBarFocused = false
        currentTab = AppNavTab.HOME
        tvTopBarFocusRequestKey++
    }

    val isForegroundOverlayActive =
        selectedMovieForDetails != null || playingMedia != null || showExpiredPaywallModal
    val focusManager = LocalFocusManager.current
    // A new registry is created whenever the tab, subpage, search or series-detail state changes.
    // Because the focus effects below are keyed on it, each of them restarts against the fresh
    // registry.
    val contentFocusRegistry = remember(currentTab, isSubpageOpen, showSearchScreen, isSeriesDetailOpen) {
        TvContentFocusRegistry()
    }
    val nonCarouselEntryFocusRequester = remember { FocusRequester() }
    var didRequestInitialTvFocus by remember { mutableStateOf(false) }
    var wasSearchOpen by remember { mutableStateOf(false) }
    var wasSubpageOpen by remember { mutableStateOf(false) }
    var lastFocusedTab by remember { mutableStateOf(currentTab) }
    var tabFocusAttempt by remember { mutableIntStateOf(0) }

    // Moves focus synchronously to the best available target; returns whether a request was issued.
    fun tryRecoverTvFocusSync(preferTopBar: Boolean): Boolean {
        // Nothing is requested while an overlay, full-screen live TV or the add-playlist dialog
        // owns the screen.
        if (!isTvDpadMode || isForegroundOverlayActive || isLiveTvFullScreen || showAddPlaylistDialog) return false
        val target = when {
            showSearchScreen -> tvSearchFocusRequester
            preferTopBar && showTvTopBar ->
                tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
            isSubpageOpen || isSeriesDetailOpen || !isCarouselRootScreen -> nonCarouselEntryFocusRequester
            showTvTopBar -> tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
            else -> null
        }
        if (target == null) return false
        return try {
            target.requestFocus()
            true
        } catch (_: Throwable) {
            false
        }
    }

    // The 120 ms delay gives the new layout time to attach. If any key changes first, onDispose
    // cancels the job and the new run schedules its own attempt.
    DisposableEffect(
        isTvDpadMode, isForegroundOverlayActive, isLiveTvFullScreen, showAddPlaylistDialog, isCarouselRootScreen,
        isSubpageOpen, isSeriesDetailOpen, showSearchScreen, showTvTopBar, currentTab, contentFocusRegistry
    ) {
        val recoveryJob = if (isTvDpadMode && !isForegroundOverlayActive && !isLiveTvFullScreen && !showAddPlaylistDialog) {
            focusScope.launch {
                delay(120L)
                // Skipped while focus is already held or viewModel.errorMessage is non-null.
                if (!anyTvFocusActive && viewModel.errorMessage == null) {
                    tryRecoverTvFocusSync(false)
                }
            }
        } else {
            null
        }
        onDispose {
            recoveryJob?.cancel()
        }
    }
    LaunchedEffect(
        isForegroundOverlayActive, isSeriesDetailOpen, isTvDpadMode, isCarouselRootScreen, showSearchScreen,
        isSubpageOpen, contentFocusRegistry
    ) {
        if (!isTvDpadMode || isForegroundOverlayActive || selectedMovieForDetails != null || isSeriesDetailOpen ||
            isLiveTvFullScreen || showSearchScreen
        ) {
            return@LaunchedEffect
        }
        // One-shot: after the first eligible run, later key changes never repeat the initial focus
        // request.
        if (didRequestInitialTvFocus) return@LaunchedEffect
        didRequestInitialTvFocus = true
        val focused = if (isCarouselRootScreen) {
            contentFocusRegistry.requestFocusIntoContentWithRetry(true, 10, 45L)
        } else {
            try {
                nonCarouselEntryFocusRequester.requestFocus()
                true
            } catch (_: Throwable) {
                false
            }
        }
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }
    // wasSearchOpen detects the open-to-closed transition. A first composition with search closed
    // does nothing, and closing search restores focus exactly once.
    LaunchedEffect(showSearchScreen, isTvDpadMode, contentFocusRegistry) {
        if (showSearchScreen) {
            wasSearchOpen = true
            return@LaunchedEffect
        }
        if (!wasSearchOpen) return@LaunchedEffect
        wasSearchOpen = false
        if (!isTvDpadMode || isForegroundOverlayActive || isLiveTvFullScreen || isSeriesDetailOpen) {
            return@LaunchedEffect
        }
        val focused = if (isCarouselRootScreen) {
            contentFocusRegistry.requestFocusIntoContentWithRetry(false, 16, 45L)
        } else {
            try {
                nonCarouselEntryFocusRequester.requestFocus()
                true
            } catch (_: Throwable) {
                false
            }
        }
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }
    // Restores content focus once a subpage has been closed.
    LaunchedEffect(isSubpageOpen, isTvDpadMode, contentFocusRegistry) {
        if (isSubpageOpen) {
            wasSubpageOpen = true
            return@LaunchedEffect
        }
        if (!wasSubpageOpen) return@LaunchedEffect
        wasSubpageOpen = false
        if (!isTvDpadMode || !isCarouselRootScreen || isForegroundOverlayActive || showSearchScreen) {
            return@LaunchedEffect
        }
        val focused = contentFocusRegistry.requestFocusIntoContentWithRetry(false, 16, 45L)
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }
    LaunchedEffect(
        currentTab, tvTopBarFocusRequestKey, isTvDpadMode, isCarouselRootScreen, isForegroundOverlayActive,
        showSearchScreen, isSubpageOpen, isSeriesDetailOpen, isLiveTvFullScreen, contentFocusRegistry
    ) {
        // Computed before the early return so lastFocusedTab follows every tab change, even ones
        // made while focus handling is skipped.
        val tabChanged = lastFocusedTab != currentTab
        lastFocusedTab = currentTab
        if (!isTvDpadMode || isForegroundOverlayActive || isSubpageOpen || isLiveTvFullScreen || showSearchScreen ||
            isSeriesDetailOpen
        ) {
            return@LaunchedEffect
        }
        // Each run takes a new attempt number. If another run has bumped tabFocusAttempt by the
        // time content focus returns, this run leaves the top-bar fallback to the newer one.
        val attempt = ++tabFocusAttempt
        // A tab picked from the top bar keeps focus on the top bar for the new tab instead of
        // jumping into its content.
        if (isTvTopBarFocused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
            return@LaunchedEffect
        }
        // Restarts caused only by the request key or other flags do not move focus into content.
        // Only a real tab change does.
        if (!tabChanged) return@LaunchedEffect
        val focused = if (isCarouselRootScreen) {
            contentFocusRegistry.requestFocusIntoContentWithRetry(true, 10, 45L)
        } else {
            try {
                nonCarouselEntryFocusRequester.requestFocus()
                true
            } catch (_: Throwable) {
                false
            }
        }
        if (attempt != tabFocusAttempt) return@LaunchedEffect
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }
    // Recovers focus when nothing on screen holds it in D-pad mode.
    LaunchedEffect(
        anyTvFocusActive, isTvDpadMode, currentTab, isCarouselRootScreen, isForegroundOverlayActive,
        isLiveTvFullScreen, showSearchScreen, isSubpageOpen, isSeriesDetailOpen, showAddPlaylistDialog,
        viewModel.errorMessage, contentFocusRegistry
    ) {
        // Focus recovery is never attempted on the LIVE tab, while a subpage or series detail is
        // open, or while an error message is set.
        if (!isTvDpadMode || anyTvFocusActive || isForegroundOverlayActive || isLiveTvFullScreen ||
            showAddPlaylistDialog || viewModel.errorMessage != null || isSubpageOpen || isSeriesDetailOpen ||
            currentTab == AppNavTab.LIVE
        ) {
            return@LaunchedEffect
        }
        // After the wait the state is checked again, because focus may have landed on its own in
        // the meantime.
        delay(180L)
        if (anyTvFocusActive || isForegroundOverlayActive || isLiveTvFullScreen || showAddPlaylistDialog ||
            viewModel.errorMessage != null
        ) {
            return@LaunchedEffect
        }
        if (!isCarouselRootScreen || showSearchScreen) {
            tryRecoverTvFocusSync(false)
            return@LaunchedEffect
        }
        val focused = contentFocusRegistry.requestFocusIntoContentWithRetry(true, 10, 45L)
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }

    // Focus anywhere inside this box counts, including the details, player and paywall drawn over
    // the Scaffold. Outside D-pad mode the flag is always false.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onFocusChanged { focusState ->
                anyTvFocusActive = isTvDpadMode && focusState.hasFocus
            }
    ) {
        val showMobileTopBar = !isTvDpadMode && !isLiveTvFullScreen && !showSearchScreen &&
            currentTab != AppNavTab.HOME && currentTab != AppNavTab.LIVE &&
            currentTab != AppNavTab.MOVIES && currentTab != AppNavTab.SERIES

        Scaffold(
            modifier = Modifier.focusProperties {
                // While an overlay is drawn on top, the Scaffold cannot take focus, so the D-pad
                // cannot move behind the overlay.
                canFocus = selectedMovieForDetails == null && playingMedia == null && !showExpiredPaywallModal
            },
            topBar = {
                if (showMobileTopBar) {
                    Surface(modifier = Modifier.fillMaxWidth(), color = Color.Transparent) {
                        Text(text = currentTab.name, color = Color.White, modifier = Modifier.padding(16.dp))
                    }
                }
            },
            bottomBar = {
                if (!isLiveTvFullScreen && !isTvDpadMode) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFF0A0C13),
                        tonalElevation = 0.dp
                    ) {
                        NavigationBar(containerColor = Color.Transparent) {
                            // Switching tabs closes search and any open movie or series detail,
                            // and forgets the return tab.
                            AppNavTab.values().forEach { tab ->
                                NavigationBarItem(
                                    selected = currentTab == tab && !showSearchScreen,
                                    onClick = {
                                        showSearchScreen = false
                                        selectedMovieForDetails = null
                                        selectedSeriesForDetails = null
                                        returnTabAfterSeriesDetail = null
                                        currentTab = tab
                                    },
                                    icon = {},
                                    label = { Text(tab.name) }
                                )
                            }
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                if (showTvTopBar) {
                    TvTopBar(
                        currentTab = currentTab,
                        tabFocusRequesters = tvTopBarFocusRequesters,
                        searchFocusRequester = tvSearchFocusRequester,
                        onFocusChanged = { focused -> isTvTopBarFocused = focused },
                        onTabSelected = { tab ->
                            showSearchScreen = false
                            currentTab = tab
                            tvTopBarFocusRequestKey++
                        },
                        onSearchClick = { showSearchScreen = true }
                    )
                }
                CompositionLocalProvider(
                    LocalTvContentFocusRegistry provides contentFocusRegistry,
                    LocalTvOverlayActive provides isForegroundOverlayActive
                ) {
                    // This box is the entry focus target for non-carousel screens.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .focusRequester(nonCarouselEntryFocusRequester)
                    ) {
                        if (showSearchScreen) {
                            SearchScreen(
                                query = searchQuery,
                                onQueryChange = { searchQuery = it },
                                movies = movies,
                                seriesList = seriesList,
                                onMovieClick = onMovieClick,
                                onSeriesClick = onSeriesClick,
                                onBack = {
                                    focusManager.clearFocus()
                                    showSearchScreen = false
                                }
                            )
                        } else {
                            when (currentTab) {
                                AppNavTab.HOME -> HomeScreen(
                                    continueWatching = continueWatching,
                                    history = history,
                                    favorites = favorites,
                                    movies = movies,
                                    seriesList = seriesList,
                                    exploreTargetKey = homeExploreTargetKey,
                                    onExploreTargetChange = { homeExploreTargetKey = it },
                                    brandPageTarget = homeBrandPageTarget,
                                    onBrandPageTargetChange = { homeBrandPageTarget = it },
                                    userAddonPageTarget = homeUserAddonPageTarget,
                                    onUserAddonPageTargetChange = { homeUserAddonPageTarget = it },
                                    onMovieClick = onMovieClick,
                                    onSeriesClick = onSeriesClick,
                                    onHistoryItemClick = onHistoryItemClick,
                                    onPlay = onPlayContent
                                )
                                AppNavTab.LIVE -> LiveTvScreen(
                                    channels = channels,
                                    categoryKey = currentInlinePlaylistCategoryKey,
                                    onCategoryChange = { currentInlinePlaylistCategoryKey = it },
                                    isFullScreen = isLiveTvFullScreen,
                                    onFullScreenChange = { isLiveTvFullScreen = it },
                                    onChannelClick = playChannel
                                )
                                AppNavTab.MOVIES -> MoviesScreen(
                                    movies = movies,
                                    onMovieClick = onMovieClick,
                                    onCategoryDetailOpenChange = { isMovieCategoryDetailOpen = it }
                                )
                                AppNavTab.SERIES -> SeriesScreen(
                                    seriesList = seriesList,
                                    selectedSeries = selectedSeriesForDetails,
                                    onSeriesClick = onSeriesClick,
                                    onSeriesDetailOpenChange = { isSeriesDetailOpen = it },
                                    onCategoryDetailOpenChange = { isSeriesCategoryDetailOpen = it },
                                    onPlayEpisode = onPlayContent,
                                    onBack = {
                                        selectedSeriesForDetails = null
                                        isSeriesDetailOpen = false
                                        returnTabAfterSeriesDetail?.let { currentTab = it }
                                        returnTabAfterSeriesDetail = null
                                    }
                                )
                                AppNavTab.PLAYLISTS -> PlaylistsScreen(
                                    viewModel = viewModel,
                                    playlists = playlists,
                                    activePlaylistId = activePlaylistId,
                                    showAddDialog = showAddPlaylistDialog,
                                    onShowAddDialogChange = { showAddPlaylistDialog = it },
                                    selectedPlaylistId = playlistDetailTarget,
                                    onSelectedPlaylistChange = { playlistDetailTarget = it }
                                )
                                AppNavTab.PROFILE -> ProfileScreen(
                                    viewModel = profileViewModel,
                                    onLogout = { isAuthenticated = false }
                                )
                            }
                        }
                    }
                }
            }
        }

        // Next episode of the series currently playing, if any.
        val nextEpisodeInfo: Triple<SeriesItem?, EpisodeItem?, Boolean> = remember(playingMedia, seriesList) {
            val media = playingMedia
            if (media?.type == ContentType.SERIES) {
                val url = media.url
                var seriesItem = media.seriesItem
                val currentEpisode = media.currentEpisode
                // When the media carries no series, it is found by episode URL first, then by the
                // title prefix before " - ".
                if (seriesItem == null) {
                    seriesItem = seriesList.firstOrNull { series ->
                        series.seasons.any { season -> season.episodes.any { it.streamUrl == url } }
                    } ?: seriesList.firstOrNull {
                        it.name.equals(media.title.substringBefore(" - ").trim(), ignoreCase = true)
                    }
                }
                if (seriesItem != null) {
                    val allEpisodes = seriesItem.seasons.sortedBy { it.seasonNum }.flatMap { it.episodes }
                    val currentIndex = if (currentEpisode != null) {
                        allEpisodes.indexOfFirst { it.id == currentEpisode.id || it.streamUrl == url }
                    } else {
                        allEpisodes.indexOfFirst { it.streamUrl == url }
                    }
                    // An unmatched episode (index -1) or the last episode yields no next episode,
                    // but still returns the series.
                    if (currentIndex >= 0 && currentIndex < allEpisodes.size - 1) {
                        Triple(seriesItem, allEpisodes[currentIndex + 1], true)
                    } else {
                        Triple(seriesItem, null, false)
                    }
                } else {
                    Triple(null, null, false)
                }
            } else {
                Triple(null, null, false)
            }
        }

        val currentMovie = selectedMovieForDetails
        if (currentMovie != null) {
            val isFavorite = favorites.any { it.contentId == currentMovie.id }
            // && binds tighter than ||. URL matching only applies to a non-blank movie URL, and
            // title matching only to MOVIE history. The most recent match by playedAt wins, and it
            // is null when none match.
            val lastHistory = history.filter { item ->
                currentMovie.streamUrl.isNotBlank() && item.streamUrl == currentMovie.streamUrl ||
                    item.contentId == currentMovie.id ||
                    item.type == ContentType.MOVIE && (item.title.equals(currentMovie.name, ignoreCase = true) ||
                        cleanM3uTitle(item.title).equals(cleanM3uTitle(currentMovie.name), ignoreCase = true))
            }.maxByOrNull { it.playedAt }
            // The details screen treats the player or the paywall above it as an overlay.
            val overlayActive = playingMedia != null || showExpiredPaywallModal
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .focusProperties { canFocus = playingMedia == null && !showExpiredPaywallModal }
            ) {
                CompositionLocalProvider(
                    LocalTvOverlayActive provides overlayActive,
                    LocalTvContentFocusRegistry provides null,
                    LocalStremioTvSlotConfig provides StremioTvSlotConfig(false)
                ) {
                    MovieDetailsScreen(
                        movie = currentMovie,
                        isFavorite = isFavorite,
                        lastWatched = lastHistory,
                        onPlay = {
                            playContent(currentMovie.streamUrl, currentMovie.name, ContentType.MOVIE, currentMovie.id, 0L)
                        },
                        onToggleFavorite = { viewModel.toggleFavoriteMovie(currentMovie) },
                        onRelatedMovieClick = openRelatedMovie,
                        onBack = { selectedMovieForDetails = null }
                    )
                }
            }
        }

        val media = playingMedia
        if (media != null) {
            val (nextSeries, nextEpisode, hasNextEpisode) = nextEpisodeInfo
            val nextEpisodeTitle = if (nextSeries != null && nextEpisode != null) {
                nextSeries.name + " - " + nextEpisode.title
            } else {
                null
            }
            PlayerScreen(
                url = media.url,
                title = media.title,
                type = media.type,
                isFullScreen = isFullScreen,
                initialPosition = media.initialPosition,
                backdropUrl = media.backdropUrl,
                posterUrl = media.posterUrl,
                contentId = media.contentId,
                fallbackUrls = media.fallbackUrls,
                fallbackLabels = media.fallbackLabels,
                candidateIdentities = media.candidateIdentities,
                onSaveProgress = { position: Long, duration: Long ->
                    recordPlaybackProgressFor(viewModel, media, position, duration)
                },
                onPlaybackStarted = { viewModel.addPlaybackToHistory(media.url, media.title, media.type, media.posterUrl, media.category) },
                hasNextEpisode = hasNextEpisode,
                nextEpisodeTitle = nextEpisodeTitle,
                onPlayNextEpisode = {
                    if (nextSeries != null && nextEpisode != null) {
                        // Routed through onPlayContent, so the next episode is access-checked too.
                        // Its title uses the "series - episode" form that findSeries splits on.
                        onPlayContent(
                            nextEpisode.streamUrl,
                            nextSeries.name + " - " + nextEpisode.title,
                            ContentType.SERIES,
                            nextEpisode.id,
                            0L
                        )
                    }
                },
                onBack = { playingMedia = null }
            )
        }

        if (showExpiredPaywallModal) {
            // Remembered inside the if, so the "Copied" label resets each time the paywall is
            // shown again.
            var copiedPix by remember { mutableStateOf(false) }
            val paywallPrimaryFocusRequester = remember { FocusRequester() }
            // Keyed on whether the Pix code is blank, because the primary focus requester moves
            // between the copy button and the check button.
            LaunchedEffect(showExpiredPaywallModal, profileState.pixCode.isBlank(), isTvDpadMode) {
                if (isTvDpadMode) {
                    delay(120L)
                    try {
                        paywallPrimaryFocusRequester.requestFocus()
                    } catch (_: Throwable) {
                        // The paywall button may not be attached yet.
                    }
                }
            }
            // Recomputed only when isPremium changes. It reads the stored flags once per change,
            // not on every recomposition.
            val wasSubscriberCached = remember(profileState.isPremium) {
                val sharedPreferences = context.getSharedPreferences("dalrotix_auth_prefs", Context.MODE_PRIVATE)
                sharedPreferences.getBoolean("was_ever_premium", false) ||
                    sharedPreferences.getBoolean("cached_is_premium", false) ||
                    SupabaseAuthManager.isCachedPremium(context) ||
                    profileState.isPremium
            }
            // Adds the live premium flag, since the cached value only refreshes when it changes.
            val wasSubscriber = wasSubscriberCached || profileState.isPremium
            CompositionLocalProvider(
                LocalTvContentFocusRegistry provides null,
                LocalStremioTvSlotConfig provides StremioTvSlotConfig(false),
                LocalTvOverlayActive provides true
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xF5090A0F)
                ) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(
                            modifier = Modifier.padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Text(
                                text = if (wasSubscriber) "Your subscription has expired" else "Subscription required",
                                color = Color.White
                            )
                            if (blockedCardTitle.isNotBlank()) {
                                Text(text = blockedCardTitle, color = Color(0xFFB0B0B0))
                            }
                            val pixCode = profileState.pixCode
                            if (pixCode.isNotBlank()) {
                                Text(text = pixCode, color = Color.White)
                                Button(
                                    modifier = Modifier.focusRequester(paywallPrimaryFocusRequester),
                                    onClick = {
                                        val clipboard =
                                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        clipboard.setPrimaryClip(ClipData.newPlainText("pix", pixCode))
                                        coroutineScope.launch {
                                            copiedPix = true
                                            delay(2000L)
                                            copiedPix = false
                                        }
                                    }
                                ) {
                                    Text(if (copiedPix) "Copied" else "Copy Pix code")
                                }
                            }
                            Button(
                                modifier = if (pixCode.isBlank()) {
                                    Modifier.focusRequester(paywallPrimaryFocusRequester)
                                } else {
                                    Modifier
                                },
                                onClick = { profileViewModel.loadUserProfile(context) }
                            ) {
                                Text("Check payment")
                            }
                            // Pending items stay set after this. The payment effect only reopens
                            // them while the paywall is shown, and the next blocked click
                            // overwrites them.
                            Button(
                                onClick = {
                                    showExpiredPaywallModal = false
                                    currentTab = AppNavTab.PROFILE
                                }
                            ) {
                                Text("Go to profile")
                            }
                        }
                    }
                }
            }
        }

        val updateState by AppUpdateManager.updateState.collectAsState()
        val currentUpdateState = updateState
        // Dismiss does nothing, so the dialog stays while the state remains ReadyToInstall.
        if (currentUpdateState is AppUpdateUiState.ReadyToInstall) {
            AppUpdateDialog(
                state = currentUpdateState,
                onDismiss = {}
            )
        }
    }
}
