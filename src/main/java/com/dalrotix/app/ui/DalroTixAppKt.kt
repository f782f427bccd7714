/*
 * Builds the app's root screen: a login gate, then a Scaffold whose content area is covered, in
 * drawing order, by the movie details, the player, the expired-access paywall and the update
 * dialog. Screen state is kept in remembered MutableState holders that are handed to the content
 * area and to top-level helpers, so a write from any of them recomposes this root. Each play
 * callback built in DalroTixApp goes through resolveAndStartPlayback, which checks access, picks a
 * resume position and candidate sources, and publishes the PlayingMedia that shows the player. In
 * D-pad mode several effects and a key-time check keep some element focused, and the TV top bar at
 * the end links its items through explicit neighbour requesters.
 */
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.ranking.LocalRankingRepository
import com.dalrotix.app.data.ranking.SourceIdentityMapper
import com.dalrotix.app.data.ranking.SourceRankerAdapter
import com.dalrotix.app.data.ranking.StreamCandidateIdentity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import com.dalrotix.app.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.DynamicFeaturedState

/**
 * Signed-out users see only LoginScreen: the return after it ends composition there, so every
 * effect, BackHandler and overlay declared below it exists only once isAuthenticated is true,
 * while the two effects above it run in both states. isFullScreen is only forwarded to
 * PlayerScreen, and both view models default to the instances viewModel() gives for the current
 * ViewModelStoreOwner.
 */
@Composable
fun DalroTixApp(
    isFullScreen: Boolean = false,
    viewModel: DalroTixViewModel = viewModel(),
    profileViewModel: ProfileViewModel = viewModel()
) {
    val context = LocalContext.current
    // Handed to the movie details and the paywall content; the focus jobs use the separate
    // focusScope declared further down.
    val coroutineScope = rememberCoroutineScope()
    // Screen state lives in MutableState holders: the content area, the movie details, the paywall
    // and the focus helpers read and write the holders, and the delegates are this function's view
    // of the same state.
    val isAuthenticatedState = remember {
        // Starts true when a persisted session is found, so a returning user does not see the
        // login screen on the first frame; the auth effect can still set it later.
        mutableStateOf(SupabaseAuthManager.hasPersistedSession(context))
    }
    var isAuthenticated by isAuthenticatedState
    val currentTabState = remember { mutableStateOf(AppNavTab.HOME) }
    var currentTab by currentTabState
    val showAddPlaylistDialogState = remember { mutableStateOf(false) }
    var showAddPlaylistDialog by showAddPlaylistDialogState
    val showSearchScreenState = remember { mutableStateOf(false) }
    var showSearchScreen by showSearchScreenState
    // Starts at "ALL" and is shared by the top bar content and the content area, which both
    // receive this same holder.
    val searchScope = remember { mutableStateOf("ALL") }
    // A non-null key means an explore page is open on the home tab; back, leaving HOME and
    // resetHomeStateAndFocus set it back to null.
    val homeExploreTargetKeyState = remember { mutableStateOf<String?>(null) }
    var homeExploreTargetKey by homeExploreTargetKeyState
    val homeExploreTargetTitle = remember { mutableStateOf("") }
    // Unlike the three home targets around it, this is not cleared when leaving HOME; in this
    // function only resetHomeStateAndFocus sets it back to null.
    val homeDynamicExploreState = remember { mutableStateOf<DynamicFeaturedState?>(null) }
    val homeBrandPageTargetState = remember { mutableStateOf<Triple<CatalogGroup, String, String>?>(null) }
    var homeBrandPageTarget by homeBrandPageTargetState
    val homeUserAddonPageTargetState = remember { mutableStateOf<UserAddonCatalogBundle?>(null) }
    var homeUserAddonPageTarget by homeUserAddonPageTargetState
    val playingMediaState = remember { mutableStateOf<PlayingMedia?>(null) }
    var playingMedia by playingMediaState
    val selectedSeriesForDetailsState = remember { mutableStateOf<SeriesItem?>(null) }
    var selectedSeriesForDetails by selectedSeriesForDetailsState
    val selectedMovieForDetailsState = remember { mutableStateOf<MovieItem?>(null) }
    var selectedMovieForDetails by selectedMovieForDetailsState
    // Passed to the history click handler and to the content area; a tap on the bottom bar sets it
    // back to null.
    val returnTabAfterSeriesDetailState = remember { mutableStateOf<AppNavTab?>(null) }
    var returnTabAfterSeriesDetail by returnTabAfterSeriesDetailState
    val isLiveTvFullScreenState = remember { mutableStateOf(false) }
    var isLiveTvFullScreen by isLiveTvFullScreenState
    val isSeriesDetailOpenState = remember { mutableStateOf(false) }
    var isSeriesDetailOpen by isSeriesDetailOpenState
    val isMovieCategoryDetailOpenState = remember { mutableStateOf(false) }
    var isMovieCategoryDetailOpen by isMovieCategoryDetailOpenState
    val isSeriesCategoryDetailOpenState = remember { mutableStateOf(false) }
    var isSeriesCategoryDetailOpen by isSeriesCategoryDetailOpenState
    // Raised by a blocked card click or by any play call made without access; back, a payment seen
    // by the effect below and the paywall content, which receives this holder, can lower it.
    val showExpiredPaywallModalState = remember { mutableStateOf(false) }
    var showExpiredPaywallModal by showExpiredPaywallModalState
    val blockedCardTitleState = remember { mutableStateOf("") }
    var blockedCardTitle by blockedCardTitleState
    // The card click handlers keep at most one of these two set: each clears the other before
    // raising the paywall, so only the last blocked title reopens after payment.
    val pendingMovieAfterPaymentState = remember { mutableStateOf<MovieItem?>(null) }
    var pendingMovieAfterPayment by pendingMovieAfterPaymentState
    val pendingSeriesAfterPaymentState = remember { mutableStateOf<SeriesItem?>(null) }
    var pendingSeriesAfterPayment by pendingSeriesAfterPaymentState
    // Bumped to ask the current tab's content to take focus.
    val tabContentFocusTrigger = remember { mutableIntStateOf(0) }

    // The State object is kept besides the delegate because PaywallCardContent takes the State
    // itself.
    val profileStateDelegate = profileViewModel.uiState.collectAsState()
    val profileState by profileStateDelegate
    // Keyed on isAuthenticated, so it runs on the first composition and again on every change of
    // the flag.
    LaunchedEffect(isAuthenticated) {
        if (!isAuthenticated) {
            // A session restored while signed out sets the flag, which cancels this run and starts
            // a new one on the signed-in branch below.
            if (SupabaseAuthManager.restoreSessionIfNeeded(context)) {
                isAuthenticated = true
            }
            return@LaunchedEffect
        }
        // Signed-in refresh, in this order on the effect's coroutine: restore the session if
        // needed, sync access data, load the profile, then start the addon sync when it is stale.
        SupabaseAuthManager.restoreSessionIfNeeded(context)
        SupabaseAuthManager.syncProfileAccessFromSupabase(context)
        profileViewModel.loadUserProfile(context)
        GlobalAddonSyncManager.syncIfStaleInBackground(context)
    }
    // Reacts to the two access fields and acts only while the paywall is up. Example: with the
    // paywall shown for a blocked movie and daysRemaining moving from 0 to 30, the paywall closes,
    // the pending movie is cleared and its details open.
    LaunchedEffect(profileState.isPixPaid, profileState.daysRemaining) {
        if (showExpiredPaywallModal && (profileState.isPixPaid || profileState.daysRemaining > 0)) {
            showExpiredPaywallModal = false
            pendingMovieAfterPayment?.let { pending ->
                pendingMovieAfterPayment = null
                selectedMovieForDetails = pending
            }
            // A pending series reopens the same way onSeriesClick opens one: it becomes the
            // selected series and the tab switches to SERIES.
            pendingSeriesAfterPayment?.let { pending ->
                pendingSeriesAfterPayment = null
                selectedSeriesForDetails = pending
                currentTab = AppNavTab.SERIES
            }
        }
    }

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

    // Leaving a tab closes that tab's subpages and modes, so coming back starts at its root.
    // Example: going from HOME to LIVE clears the explore, brand and addon targets, while
    // homeDynamicExploreState keeps its value; leaving LIVE ends its full-screen mode.
    LaunchedEffect(currentTab) {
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

    // The view model's lists are taken on each composition and handed to the play and lookup
    // helpers, which search them only when a call is made.
    val playlists = viewModel.playlists
    val activePlaylistId = viewModel.activePlaylistId
    val channels = viewModel.channels
    val movies = viewModel.movies
    val seriesList = viewModel.seriesList
    val favorites = viewModel.favorites
    val history = viewModel.history
    val continueWatching = viewModel.continueWatching

    // Read at call time: profileState is a delegated local, so each call sees the latest collected
    // profile. Access needs premium, a paid Pix, a positive day count or the cached premium flag;
    // for example not premium, unpaid, 0 days and no cache gives false.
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
                // The title feeds the paywall card, and the movie is kept so the payment effect
                // above can open its details once access returns.
                blockedCardTitle = movie.name
                pendingMovieAfterPayment = movie
                pendingSeriesAfterPayment = null
                showExpiredPaywallModal = true
            }
        }
    }
    // Same gate as onMovieClick: when allowed the series is selected and the tab switches to
    // SERIES, and when blocked it becomes the only pending item.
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

    // Every play path passes through resolveAndStartPlayback, whose access check runs first. A
    // blocked play records no pending item, so after payment only the paywall closes and nothing
    // resumes.
    val playMediaWithFallbacks: (String, String, ContentType, SeriesItem?, EpisodeItem?, List<String>, List<String>) -> Unit =
        { url, title, type, series, episode, fallbackUrls, fallbackLabels ->
            resolveAndStartPlayback(
                hasContentAccess, movies, viewModel, seriesList, blockedCardTitleState, showExpiredPaywallModalState,
                selectedMovieForDetailsState, context, playingMediaState, url, title, type, series, episode,
                fallbackUrls, fallbackLabels
            )
        }
    // Uses the episode's own fallback lists; playMediaWithFallbacks above differs only in taking
    // explicit lists, which win over the episode's when they are non-empty.
    val playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit = { url, title, type, series, episode ->
        playWithFallbackSources(
            hasContentAccess, movies, viewModel, seriesList, blockedCardTitleState, showExpiredPaywallModalState,
            selectedMovieForDetailsState, context, playingMediaState, url, title, type, series, episode
        )
    }
    // A live channel is remembered as the last one watched, then played like any stream.
    val onPlayStream: (String, String, ContentType) -> Unit = { url, title, type ->
        playChannelOrMedia(
            hasContentAccess, movies, viewModel, seriesList, channels, blockedCardTitleState,
            showExpiredPaywallModalState, selectedMovieForDetailsState, context, playingMediaState, url, title, type
        )
    }
    // Continue watching: a movie opens its details and resumes, a series opens its detail on the
    // SERIES tab and resumes the episode, a live channel plays.
    val onHistoryItemClick: (HistoryItem) -> Unit = { item ->
        handleHistoryItemClick(
            hasContentAccess,
            { historyItem -> findMovieForHistoryItem(movies, viewModel, playlists, activePlaylistId, historyItem) },
            playMedia,
            { historyItem -> resolveSeriesAndEpisode(seriesList, viewModel, historyItem) },
            onPlayStream,
            blockedCardTitleState,
            pendingMovieAfterPaymentState,
            pendingSeriesAfterPaymentState,
            showExpiredPaywallModalState,
            selectedSeriesForDetailsState,
            returnTabAfterSeriesDetailState,
            selectedMovieForDetailsState,
            currentTabState,
            isSeriesDetailOpenState,
            item
        )
    }
    // Routes from the details screen: related titles open through the same access check, and a
    // player route plays its stream.
    val navigateToRoute: (String) -> Unit = { route ->
        handleRouteNavigation(viewModel, onMovieClick, onSeriesClick, movies, playMedia, selectedMovieForDetailsState, route)
    }

    // Delegated to the shared TvUiUtils state, so a switch between touch and D-pad input
    // recomposes this function and every value derived from the mode.
    val isTvDpadMode by TvUiUtils.isDpadModeActive
    // The D-pad mode as a holder for the focus helpers and the content area; it follows TvUiUtils.
    val isTvDpadModeState = remember { mutableStateOf(isTvDpadMode) }.also { it.value = isTvDpadMode }
    val isTvTopBarFocusedState = remember { mutableStateOf(false) }
    var isTvTopBarFocused by isTvTopBarFocusedState
    // One requester per tab, remembered so the top bar and the focus helpers keep pointing at the
    // same instances across recompositions; lookups fall back to HOME's entry when a tab has none.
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
    // Focus target while the search screen is open; the same instance is handed to the content
    // area and to the recovery helpers.
    val tvSearchFocusRequester = remember { FocusRequester() }

    // Closes the paywall without resuming anything; the pending movie or series stays stored until
    // the next blocked click replaces it.
    BackHandler(enabled = showExpiredPaywallModal) {
        showExpiredPaywallModal = false
    }
    BackHandler(enabled = showSearchScreen) {
        showSearchScreen = false
    }
    // The three home subpage handlers exclude each other through their null checks: the addon page
    // closes first, then the brand page, then the explore page, and none of them acts over movie
    // details or the player.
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
    // Disabled while a player is open, so back does not close the details that sit under it.
    BackHandler(enabled = selectedMovieForDetails != null && playingMedia == null) {
        selectedMovieForDetails = null
    }

    // Movie details are left out because they are drawn as an overlay above the Scaffold and
    // counted in isForegroundOverlayActive instead, while a selected series counts as a subpage.
    val isSubpageOpen = homeBrandPageTarget != null || homeUserAddonPageTarget != null ||
        homeExploreTargetKey != null || isMovieCategoryDetailOpen || isSeriesCategoryDetailOpen ||
        isSeriesDetailOpen || selectedSeriesForDetails != null
    // Example: HOME with nothing open is a carousel root; the same tab with an explore page open,
    // or PLAYLISTS at any time, is not.
    val isCarouselRootScreen = !showSearchScreen && !isSubpageOpen &&
        (currentTab == AppNavTab.HOME || currentTab == AppNavTab.MOVIES || currentTab == AppNavTab.SERIES)
    // The TV bar hides in touch mode, in full-screen live TV, on a series detail and on any
    // subpage.
    val showTvTopBar = isTvDpadMode && !isLiveTvFullScreen && !isSeriesDetailOpen && !isSubpageOpen

    // Clears the focused flag once the bar disappears, so the back handlers below do not act on a
    // bar that is no longer shown.
    LaunchedEffect(showTvTopBar) {
        if (!showTvTopBar) {
            isTvTopBarFocused = false
        }
    }
    // Written by the root Box's onFocusChanged: true only in D-pad mode while something inside the
    // Box holds focus.
    val anyTvFocusActiveState = remember { mutableStateOf(false) }
    var anyTvFocusActive by anyTvFocusActiveState
    // Separate from coroutineScope; the delayed recovery job and the key-time retry are launched
    // here.
    val focusScope = rememberCoroutineScope()

    // Back from the content moves focus up to the TV top bar.
    BackHandler(
        enabled = isTvDpadMode && currentTab != AppNavTab.LIVE && !isLiveTvFullScreen && !isSeriesDetailOpen &&
            !isMovieCategoryDetailOpen && !isSeriesCategoryDetailOpen && (!isTvTopBarFocused || !anyTvFocusActive) &&
            playingMedia == null && selectedMovieForDetails == null && selectedSeriesForDetails == null &&
            homeExploreTargetKey == null && homeBrandPageTarget == null && homeUserAddonPageTarget == null &&
            !showSearchScreen && !showAddPlaylistDialog && !showExpiredPaywallModal
    ) {
        // Set before the request, so the next back press sees the bar as focused; with focus still
        // active that enables the handler below on secondary tabs.
        isTvTopBarFocused = true
        // If the direct request fails, focusTvTopBarTab falls back to the home tab and bumps the
        // content trigger.
        focusTvTopBarTab(tvTopBarFocusRequesters, currentTabState, isTvTopBarFocusedState, tabContentFocusTrigger)
    }
    // Back from a secondary tab returns to the home tab.
    BackHandler(
        enabled = currentTab != AppNavTab.HOME && currentTab != AppNavTab.LIVE && playingMedia == null &&
            selectedMovieForDetails == null && selectedSeriesForDetails == null && !isSeriesDetailOpen &&
            !showSearchScreen && !showAddPlaylistDialog &&
            (!isTvDpadMode || isTvTopBarFocused && anyTvFocusActive)
    ) {
        // Example on MOVIES in D-pad mode: the first back moves focus to the bar through the
        // handler above, and the second reaches this handler and returns to HOME. In touch mode
        // one back from a secondary tab comes straight here; LIVE is excluded from both handlers.
        resetHomeStateAndFocus(
            homeBrandPageTargetState, homeUserAddonPageTargetState, homeExploreTargetKeyState, homeDynamicExploreState,
            isTvTopBarFocusedState, currentTabState, tabContentFocusTrigger
        )
    }

    // True while movie details, the player or the paywall sit above the Scaffold; most focus
    // effects below do nothing while it holds.
    val isForegroundOverlayActive =
        selectedMovieForDetails != null || playingMedia != null || showExpiredPaywallModal
    val focusManager = LocalFocusManager.current
    // A new registry is made whenever the tab, a subpage, search or a series detail changes, so
    // registrations from the previous screen are not reused, and every effect keyed on the
    // registry restarts with the new one.
    val contentFocusRegistry = remember(currentTab, isSubpageOpen, showSearchScreen, isSeriesDetailOpen) {
        TvContentFocusRegistry()
    }
    // Focus entry point handed to the content area for screens that are not carousel roots, such
    // as subpages and series details.
    val nonCarouselEntryFocusRequester = remember { FocusRequester() }
    // Stays true after the first attempt, so the initial focus effect requests focus at most once
    // while this composition lives.
    var didRequestInitialTvFocus by remember { mutableStateOf(false) }
    // wasSearchOpen and wasForegroundOverlayActive are handed to tvFocusSync18 and tvFocusSync17
    // together with the current flags, so those helpers can compare against the previous state.
    val wasSearchOpen = remember { mutableStateOf(false) }
    var wasSubpageOpen by remember { mutableStateOf(false) }
    val wasForegroundOverlayActive = remember { mutableStateOf(false) }
    val previousNavTab = remember { mutableStateOf<AppNavTab?>(currentTab) }
    val lastHandledTabFocusTrigger = remember { mutableIntStateOf(0) }

    // Moves focus synchronously to the best available target; returns whether a request was issued.
    fun tryRecoverTvFocusSync(preferTopBar: Boolean): Boolean {
        // Local recovery, used by the delayed job below: it does nothing in touch mode, under an
        // overlay, in full-screen live TV or while the add-playlist dialog is open.
        if (!isTvDpadMode || isForegroundOverlayActive || isLiveTvFullScreen || showAddPlaylistDialog) return false
        // Target order: search, then the bar when preferred, then the entry requester off the
        // carousel root, then the bar. Example: on the HOME root with the bar shown and
        // preferTopBar false, the first three branches fail and HOME's bar item is chosen.
        val target = when {
            showSearchScreen -> tvSearchFocusRequester
            preferTopBar && showTvTopBar ->
                tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
            isSubpageOpen || isSeriesDetailOpen || !isCarouselRootScreen -> nonCarouselEntryFocusRequester
            showTvTopBar -> tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
            else -> null
        }
        if (target == null) return false
        // requestFocus throws when the requester is not attached to a laid-out node; that case
        // returns false instead of propagating.
        return try {
            target.requestFocus()
            true
        } catch (_: Throwable) {
            false
        }
    }

    DisposableEffect(
        isTvDpadMode, isForegroundOverlayActive, isLiveTvFullScreen, showAddPlaylistDialog, isCarouselRootScreen,
        isSubpageOpen, isSeriesDetailOpen, showSearchScreen, showTvTopBar, currentTab, contentFocusRegistry
    ) {
        // Each key change starts a job that waits 120 ms and recovers focus only if nothing took
        // it meanwhile; onDispose cancels a pending job, so quick successive changes leave only
        // the last one running.
        val recoveryJob = if (isTvDpadMode && !isForegroundOverlayActive && !isLiveTvFullScreen && !showAddPlaylistDialog) {
            focusScope.launch {
                delay(120L)
                // No recovery while the view model reports an error message.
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
    // A D-pad key pressed while nothing holds focus puts focus back before the key is handled.
    DisposableEffect(
        isForegroundOverlayActive, playingMedia, isCarouselRootScreen, showTvTopBar, contentFocusRegistry
    ) {
        // The plain Boolean arguments are fixed inside the installed check, and each of them
        // appears among the keys: when one changes, the old check is removed and a new one with
        // current values is installed, while the holders are read live.
        createFocusRecoveryEffect(
            isForegroundOverlayActive, viewModel, playingMedia != null, focusScope, isTvDpadModeState,
            anyTvFocusActiveState, isLiveTvFullScreenState, showAddPlaylistDialogState, isSeriesDetailOpenState,
            isCarouselRootScreen, contentFocusRegistry, nonCarouselEntryFocusRequester, showTvTopBar,
            tvSearchFocusRequester, tvTopBarFocusRequesters, showSearchScreenState, currentTabState, this
        )
    }
    LaunchedEffect(
        isForegroundOverlayActive, isSeriesDetailOpen, isTvDpadMode, isCarouselRootScreen, showSearchScreen,
        isSubpageOpen, contentFocusRegistry
    ) {
        // The initial request waits for a plain screen: D-pad mode with no overlay, movie details,
        // series detail, full-screen live TV or search.
        if (!isTvDpadMode || isForegroundOverlayActive || selectedMovieForDetails != null || isSeriesDetailOpen ||
            isLiveTvFullScreen || showSearchScreen
        ) {
            return@LaunchedEffect
        }
        // The flag is set before any request, so a run cancelled midway through its retries still
        // counts as the single attempt.
        if (didRequestInitialTvFocus) return@LaunchedEffect
        didRequestInitialTvFocus = true
        // Carousel roots focus through the registry with retries; other screens try the entry
        // requester once.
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
        // If neither worked, the current tab's bar item, or HOME's when the tab has none, is asked
        // for focus.
        if (!focused && showTvTopBar) {
            try {
                (tvTopBarFocusRequesters[currentTab] ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
            } catch (_: Throwable) {
                // The top bar may not be attached yet.
            }
        }
    }
    // Opening search focuses its field; closing it restores focus exactly once.
    LaunchedEffect(showSearchScreen, isTvDpadMode, contentFocusRegistry) {
        tvFocusSync18(
            isForegroundOverlayActive, nonCarouselEntryFocusRequester, isCarouselRootScreen, contentFocusRegistry,
            showTvTopBar, tvTopBarFocusRequesters, showSearchScreenState, wasSearchOpen, isTvDpadModeState,
            isSeriesDetailOpenState, isLiveTvFullScreenState, currentTabState
        )
    }
    // Restores focus once the details, the player or the paywall have closed.
    LaunchedEffect(isForegroundOverlayActive) {
        tvFocusSync17(
            isForegroundOverlayActive, isCarouselRootScreen, contentFocusRegistry, showTvTopBar,
            tvTopBarFocusRequesters, nonCarouselEntryFocusRequester, wasForegroundOverlayActive, isTvDpadModeState,
            selectedMovieForDetailsState, isSeriesDetailOpenState, isLiveTvFullScreenState, currentTabState,
            showSearchScreenState
        )
    }
    // Restores content focus once a subpage has been closed.
    LaunchedEffect(isSubpageOpen, isTvDpadMode, contentFocusRegistry) {
        // Remembers that a subpage was open; only the change from open to closed restores focus.
        // Example: opening a brand page sets the flag, and closing it on a carousel root clears
        // the flag and puts focus back into the content, or on the bar when that fails.
        if (isSubpageOpen) {
            wasSubpageOpen = true
            return@LaunchedEffect
        }
        if (!wasSubpageOpen) return@LaunchedEffect
        wasSubpageOpen = false
        // Off a carousel root, in touch mode, under an overlay or with search open nothing is
        // restored, though the flag has already been cleared.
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
    // A tab change or a bumped trigger moves focus into the tab's content.
    LaunchedEffect(
        currentTab, tabContentFocusTrigger.intValue, isTvDpadMode, isCarouselRootScreen, isForegroundOverlayActive,
        showSearchScreen, isSubpageOpen, isSeriesDetailOpen, isLiveTvFullScreen, contentFocusRegistry
    ) {
        tabFocusEffect(
            isForegroundOverlayActive, isSubpageOpen, isCarouselRootScreen, contentFocusRegistry, showTvTopBar,
            tvTopBarFocusRequesters, nonCarouselEntryFocusRequester, previousNavTab, currentTabState,
            tabContentFocusTrigger, lastHandledTabFocusTrigger, isTvDpadModeState, isLiveTvFullScreenState,
            showSearchScreenState, isSeriesDetailOpenState, isTvTopBarFocusedState
        )
    }
    // Recovers focus when nothing on screen holds it in D-pad mode.
    LaunchedEffect(
        anyTvFocusActive, isTvDpadMode, currentTab, isCarouselRootScreen, isForegroundOverlayActive,
        isLiveTvFullScreen, showSearchScreen, isSubpageOpen, isSeriesDetailOpen, showAddPlaylistDialog,
        viewModel.errorMessage, contentFocusRegistry
    ) {
        // Lost-focus recovery is skipped on LIVE, on subpages and series details, and whenever an
        // overlay, the add-playlist dialog or an error message is present.
        if (!isTvDpadMode || anyTvFocusActive || isForegroundOverlayActive || isLiveTvFullScreen ||
            showAddPlaylistDialog || viewModel.errorMessage != null || isSubpageOpen || isSeriesDetailOpen ||
            currentTab == AppNavTab.LIVE
        ) {
            return@LaunchedEffect
        }
        // After 180 ms the conditions are checked again; anyTvFocusActive is read from its holder
        // at that point, and a change to any key cancels this wait and starts a new run.
        delay(180L)
        if (anyTvFocusActive || isForegroundOverlayActive || isLiveTvFullScreen || showAddPlaylistDialog ||
            viewModel.errorMessage != null
        ) {
            return@LaunchedEffect
        }
        tvFocusSync16Inner(
            isCarouselRootScreen, contentFocusRegistry, showTvTopBar, tvTopBarFocusRequesters, showSearchScreenState,
            currentTabState, isForegroundOverlayActive, isSubpageOpen, nonCarouselEntryFocusRequester,
            tvSearchFocusRequester, isTvDpadModeState, isLiveTvFullScreenState, showAddPlaylistDialogState,
            isSeriesDetailOpenState
        )
    }

    // hasFocus is true while any descendant holds focus; in touch mode the flag is forced to
    // false.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onFocusChanged { focusState ->
                anyTvFocusActive = isTvDpadMode && focusState.hasFocus
            }
    ) {
        // The solid top bar shows only in touch mode, outside search and full-screen live TV, and
        // never on HOME, LIVE, MOVIES or SERIES; PLAYLISTS and PROFILE are tabs where it can
        // appear.
        val showMobileTopBar = !isTvDpadMode && !isLiveTvFullScreen && !showSearchScreen &&
            currentTab != AppNavTab.HOME && currentTab != AppNavTab.LIVE &&
            currentTab != AppNavTab.MOVIES && currentTab != AppNavTab.SERIES

        Scaffold(
            modifier = Modifier.focusProperties {
                // The whole Scaffold stops taking focus while movie details, the player or the
                // paywall are shown, so D-pad moves stay inside the overlay.
                updateMovieFocusability(selectedMovieForDetailsState, playingMediaState, showExpiredPaywallModalState, this)
            },
            topBar = {
                DalroTixTopBarContent(
                    showMobileTopBar, searchScope, showSearchScreenState, selectedMovieForDetailsState,
                    selectedSeriesForDetailsState, currentTabState
                )()
            },
            bottomBar = {
                if (!isLiveTvFullScreen && !isTvDpadMode) {
                    // The bottom navigation exists only in touch mode and outside full-screen live
                    // TV.
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        color = Color(0xFF0A0C13),
                        tonalElevation = 0.dp
                    ) {
                        NavigationBar(containerColor = Color.Transparent) {
                            // A tap closes search, movie and series details and clears the series
                            // return tab before switching; tapping the tab already selected does
                            // only the clearing, since the tab effect does not run again.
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
                                    label = { Text(tab.title) }
                                )
                            }
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            DalroTixAppContent(
                paddingValues = innerPadding,
                showTvTopBar = showTvTopBar,
                showSolidTopBar = showMobileTopBar,
                showSearchScreen = showSearchScreenState,
                currentTab = currentTabState,
                tvSearchFocusRequester = tvSearchFocusRequester,
                tvTopBarFocusRequesters = tvTopBarFocusRequesters,
                contentFocusRegistry = contentFocusRegistry,
                isTvTopBarFocused = isTvTopBarFocusedState,
                isLiveTvFullScreen = isLiveTvFullScreenState,
                isTvDpadMode = isTvDpadModeState,
                isCarouselRootScreen = isCarouselRootScreen,
                isSubpageOpen = isSubpageOpen,
                nonCarouselEntryFocusRequester = nonCarouselEntryFocusRequester,
                isForegroundOverlayActive = isForegroundOverlayActive,
                continueWatching = continueWatching,
                history = history,
                viewModel = viewModel,
                favorites = favorites,
                openMovieCardWithAccessCheck = onMovieClick,
                openSeriesCardWithAccessCheck = onSeriesClick,
                onPlayStream = onPlayStream,
                channels = channels,
                playlists = playlists,
                movies = movies,
                seriesList = seriesList,
                playMedia = playMedia,
                activePlaylistId = activePlaylistId,
                profileViewModel = profileViewModel,
                selectedMovieForDetails = selectedMovieForDetailsState,
                selectedSeriesForDetails = selectedSeriesForDetailsState,
                returnTabAfterSeriesDetail = returnTabAfterSeriesDetailState,
                homeBrandPageTarget = homeBrandPageTargetState,
                homeUserAddonPageTarget = homeUserAddonPageTargetState,
                homeExploreTargetKey = homeExploreTargetKeyState,
                openContinueWatchingItem = onHistoryItemClick,
                showAddPlaylistDialog = showAddPlaylistDialogState,
                searchScope = searchScope,
                homeExploreTargetTitle = homeExploreTargetTitle,
                homeDynamicExploreState = homeDynamicExploreState,
                tabContentFocusTrigger = tabContentFocusTrigger,
                isMovieCategoryDetailOpen = isMovieCategoryDetailOpenState,
                isSeriesDetailOpen = isSeriesDetailOpenState,
                isSeriesCategoryDetailOpen = isSeriesCategoryDetailOpenState,
                isAuthenticated = isAuthenticatedState,
                focusRecoveryScope = focusScope,
                focusManager = focusManager,
            )
        }

        // Next episode of the series currently playing, if any.
        val nextEpisodeInfo: Triple<SeriesItem?, EpisodeItem?, Boolean> = remember(playingMedia, seriesList) {
            // Recomputed only when the playing media or the series list changes. Non-series media,
            // an unresolved series, an unmatched episode and the last episode all give
            // hasNextEpisode false.
            val media = playingMedia
            if (media?.type == ContentType.SERIES) {
                val url = media.url
                var seriesItem = media.seriesItem
                val currentEpisode = media.currentEpisode
                if (seriesItem == null) {
                    // Without a series on the media, the series holding this stream is searched
                    // first, then one named like the title up to " - ". Example: "Show - Pilot"
                    // looks for a series named "Show", ignoring case.
                    seriesItem = seriesList.firstOrNull { series ->
                        series.seasons.any { season -> season.episodes.any { it.streamUrl == url } }
                    } ?: seriesList.firstOrNull {
                        it.name.equals(media.title.substringBefore(" - ").trim(), ignoreCase = true)
                    }
                }
                if (seriesItem != null) {
                    // Seasons are ordered by number and flattened, so the next episode can cross a
                    // season boundary. Example: season 1 with 3 episodes and season 2 with 2 give
                    // indices 0 to 4; index 2, the last of season 1, yields season 2's first
                    // episode, and index 4 yields none.
                    val allEpisodes = seriesItem.seasons.sortedBy { it.seasonNum }.flatMap { it.episodes }
                    val currentIndex = if (currentEpisode != null) {
                        // With a known episode either its id or the stream URL may match; the
                        // first matching index wins.
                        allEpisodes.indexOfFirst { it.id == currentEpisode.id || it.streamUrl == url }
                    } else {
                        allEpisodes.indexOfFirst { it.streamUrl == url }
                    }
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
            // Favourites are matched by content id only.
            val isFavorite = favorites.any { it.contentId == currentMovie.id }
            // && binds tighter than ||, so a row matches by the same non-blank stream URL, by
            // content id, or, for a movie row, by title with or without cleanM3uTitle; the most
            // recently played match is handed to the details.
            val lastHistory = history.filter { item ->
                currentMovie.streamUrl.isNotBlank() && item.streamUrl == currentMovie.streamUrl ||
                    item.contentId == currentMovie.id ||
                    item.type == ContentType.MOVIE && (item.title.equals(currentMovie.name, ignoreCase = true) ||
                        cleanM3uTitle(item.title).equals(cleanM3uTitle(currentMovie.name), ignoreCase = true))
            }.maxByOrNull { it.playedAt }
            // True when the player or the paywall covers the details; it reaches the details
            // subtree through LocalTvOverlayActive.
            val overlayActive = playingMedia != null || showExpiredPaywallModal
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .focusProperties { updatePlayerFocusability(playingMediaState, showExpiredPaywallModalState, this) }
            ) {
                // Inside the details LocalTvContentFocusRegistry is null, so code there that reads
                // it finds no registry from the screen underneath.
                CompositionLocalProvider(
                    LocalTvOverlayActive provides overlayActive,
                    LocalTvContentFocusRegistry provides null,
                    LocalStremioTvSlotConfig provides StremioTvSlotConfig(false)
                ) {
                    MovieDetailsContent(
                        currentMovie, isFavorite, lastHistory, playMediaWithFallbacks, playMedia,
                        selectedMovieForDetailsState, viewModel, coroutineScope, context, navigateToRoute
                    )()
                }
            }
        }

        val media = playingMedia
        if (media != null) {
            // Destructured from the value remembered above; a next-episode title exists only when
            // both the series and the episode resolved.
            val (nextSeries, nextEpisode, hasNextEpisode) = nextEpisodeInfo
            val nextEpisodeTitle = if (nextSeries != null && nextEpisode != null) {
                nextSeries.name + " - " + nextEpisode.title
            } else {
                null
            }
            // Drawn after the details, so the player covers them; back clears playingMedia, which
            // uncovers the details again if a movie is still selected.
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
                    // Routed through playMedia, so the next episode is access-checked too. Its
                    // title uses the "series - episode" form that history matching splits on.
                    playEpisodeIfAvailable(nextSeries, nextEpisode, playMedia)
                },
                onBack = { playingMedia = null }
            )
        }

        if (showExpiredPaywallModal) {
            // Both holders are remembered inside the paywall branch, so they start fresh each time
            // the paywall opens again.
            val copiedPix = remember { mutableStateOf(false) }
            val paywallPrimaryFocusRequester = remember { FocusRequester() }
            // The keys include whether the Pix code is blank, so focus is requested again when the
            // code arrives; in touch mode nothing is requested.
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
            // Computed once per change of isPremium: true when the auth preferences record past or
            // cached premium, the manager's cache says so, or the profile is premium.
            val wasSubscriberCached = remember(profileState.isPremium) {
                val sharedPreferences = context.getSharedPreferences("dalrotix_auth_prefs", Context.MODE_PRIVATE)
                sharedPreferences.getBoolean("was_ever_premium", false) ||
                    sharedPreferences.getBoolean("cached_is_premium", false) ||
                    SupabaseAuthManager.isCachedPremium(context) ||
                    profileState.isPremium
            }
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
                    // The card: the plan, the Pix code with copy and check buttons, the coupon and
                    // the way to the profile, centred and scrollable on a short screen.
                    PaywallCardContent(
                        wasSubscriber, paywallPrimaryFocusRequester, blockedCardTitleState, profileStateDelegate,
                        profileViewModel, copiedPix, context, coroutineScope, showExpiredPaywallModalState,
                        currentTabState
                    )
                }
            }
        }

        // Collected from the manager's flow; the dialog is composed last, above the player and the
        // paywall, and only in the ReadyToInstall state.
        val updateState by AppUpdateManager.updateState.collectAsState()
        val currentUpdateState = updateState
        // "Adiar" puts the update aside until a newer version or a forced check.
        if (currentUpdateState is AppUpdateUiState.ReadyToInstall) {
            AppUpdateDialog(
                updateState = currentUpdateState,
                onDismiss = { AppUpdateManager.dismissUpdateDialog(context) }
            )
        }
    }
}

// Builds the playback request for a chosen title with its fallback sources,
// starts live channels or media, and finds a movie matching a history entry.

private fun resolveAndStartPlayback(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType,
    series: SeriesItem? = null,
    episode: EpisodeItem? = null,
    fallbackUrls: List<String> = emptyList(),
    fallbackLabels: List<String> = emptyList()
) {
    // PAYWALL DE EXPIRAÇÃO INTERCEPT
    if (!hasActiveAccessNow()) {
        // The paywall title is set and the function returns before any lookup, so playingMedia
        // keeps its previous value.
        blockedCardTitle.value = title
        showExpiredPaywallModal.value = true
        return
    }

    // Example: season 2, episode 5 gives "T2:E5"; a missing episode or a zero season or episode
    // number gives null, which turns off the series-name match below.
    val sEpLabel = if (episode != null && episode.seasonNum > 0 && episode.episodeNum > 0) {
        "T${episode.seasonNum}:E${episode.episodeNum}"
    } else {
        null
    }
    
    // For movies an open details screen wins and its movie is used even when its stream differs;
    // otherwise the first movie with the same stream, or the same name ignoring case, is taken.
    val matchedMovieFromList = if (type == ContentType.MOVIE) {
        selectedMovieForDetails.value ?: movies.find { it.streamUrl == streamUrl || it.name.equals(title, ignoreCase = true) }
    } else {
        null
    }
    
    // Example: an episode with id "e1" gets "e1"; a movie without a catalog match, and any live
    // stream, use the stream URL itself.
    val targetContentId = when (type) {
        ContentType.SERIES -> episode?.id ?: streamUrl
        ContentType.MOVIE -> matchedMovieFromList?.id ?: streamUrl
        else -> streamUrl
    }
    
    // A history row matches by non-blank stream URL, by non-blank content id, by series name plus
    // T:E label, or for movies by title with or without cleanM3uTitle; the row played last sets
    // the resume point.
    val historyMatches = model.history.filter { h ->
        (streamUrl.isNotBlank() && h.streamUrl == streamUrl) ||
        (targetContentId.isNotBlank() && h.contentId == targetContentId) ||
        (type == ContentType.SERIES && series != null && sEpLabel != null && h.seriesName.equals(series.name, ignoreCase = true) && h.seasonEpisode == sEpLabel) ||
        (type == ContentType.MOVIE && matchedMovieFromList != null && h.type == ContentType.MOVIE && (h.title.equals(matchedMovieFromList.name, ignoreCase = true) || cleanM3uTitle(h.title).equals(cleanM3uTitle(matchedMovieFromList.name), ignoreCase = true)))
    }
    val latestMatch = historyMatches.maxByOrNull { it.playedAt }
    
    // Resume only from unwatched rows at 5000 ms or later. Example: 4000 ms starts at 0, 120000 ms
    // resumes at 120000, and a watched row starts at 0.
    val startPosition = if (latestMatch != null && !latestMatch.isWatched && latestMatch.playbackPosition >= 5000) {
        latestMatch.playbackPosition
    } else {
        0L
    }
    
    // Fall back to the catalog entry holding this stream for the poster
    val enrichedPosterUrl = series?.posterUrl ?: matchedMovieFromList?.posterUrl ?: run {
        // Poster order: the series, the matched movie, a series holding this stream, then a movie
        // with this stream; a live stream ends with null.
        if (type == ContentType.SERIES) {
            seriesList.find { s -> s.seasons.any { sn -> sn.episodes.any { ep -> ep.streamUrl == streamUrl } } }?.posterUrl
        } else null
    } ?: if (type == ContentType.MOVIE) {
        movies.find { u -> u.streamUrl == streamUrl }?.posterUrl
    } else null
    
    // Same order as the poster but without the last movie-by-stream step.
    val enrichedCategory = series?.category ?: matchedMovieFromList?.category ?: run {
        if (type == ContentType.SERIES) {
            seriesList.find { s -> s.seasons.any { sn -> sn.episodes.any { ep -> ep.streamUrl == streamUrl } } }?.category
        } else null
    }

    // Blank values are skipped. Example: an episode without a thumbnail in a series with a
    // backdrop uses the series backdrop.
    val resolvedThumbnail = episode?.thumbnail?.takeIf { it.isNotBlank() }
        ?: series?.backdropUrl?.takeIf { it.isNotBlank() }
        ?: matchedMovieFromList?.backdropUrl?.takeIf { it.isNotBlank() }
        ?: enrichedPosterUrl?.takeIf { it.isNotBlank() }

    // The caller's lists win when non-empty, otherwise the episode's are used; each list is
    // checked on its own, so the labels can come from a different source than the URLs.
    val effectiveFallbackUrls = fallbackUrls.ifEmpty { episode?.fallbackUrls ?: emptyList() }
    val effectiveFallbackLabels = fallbackLabels.ifEmpty { episode?.fallbackLabels ?: emptyList() }
    // Example: stream "a" with fallbacks " a ", "b" and "" gives "a" and "b"; trimming first lets
    // distinct drop the repeat.
    val candidates = (listOf(streamUrl) + effectiveFallbackUrls)
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .distinct()
    // Each candidate reuses the ranker's cached identity when there is one; otherwise an identity
    // is built from the URL, the title and the local salt.
    val candidateIdentities = candidates.map { url ->
        SourceRankerAdapter.getCachedIdentityForUrl(url) ?: run {
            // Live streams get a provider hint and are marked explicitly private; other types pass
            // null for both.
            val isLive = type == ContentType.LIVE
            val sourceTypeHint = if (isLive) "Sua M3U" else null
            val liveHint = if (type == ContentType.LIVE) true else null
            val identity = SourceIdentityMapper.identify(
                streamUrl = url,
                providerName = sourceTypeHint,
                detailsText = title,
                explicitPrivate = liveHint,
                localSalt = LocalRankingRepository.getLocalSalt(context)
            )
            // isPrivate is the inverse of the mapper's shareable flag, and providerName is empty
            // for non-live candidates.
            StreamCandidateIdentity(
                streamUrl = url,
                sourceKey = identity.sourceKey,
                providerKey = identity.providerKey,
                providerName = sourceTypeHint ?: "",
                details = title,
                isPrivate = !identity.isShareableGlobally
            )
        }
    }

    // Setting this holder is what shows the player: DalroTixApp composes PlayerScreen whenever it
    // is non-null.
    activePlayingMedia.value = PlayingMedia(
        url = streamUrl,
        title = title,
        type = type,
        initialPosition = startPosition,
        seriesItem = series,
        currentEpisode = episode,
        posterUrl = enrichedPosterUrl,
        backdropUrl = resolvedThumbnail,
        category = enrichedCategory,
        contentId = targetContentId,
        seriesName = series?.name,
        seasonEpisode = sEpLabel,
        fallbackUrls = effectiveFallbackUrls,
        fallbackLabels = effectiveFallbackLabels,
        candidateIdentities = candidateIdentities
    )
}

/**
 * Plays with the episode's own fallback lists; with no episode both lists are empty and the stream
 * URL is the only candidate.
 */
private fun playWithFallbackSources(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType,
    series: SeriesItem? = null,
    episode: EpisodeItem? = null
) {
    resolveAndStartPlayback(
        hasActiveAccessNow = hasActiveAccessNow,
        movies = movies,
        model = model,
        seriesList = seriesList,
        blockedCardTitle = blockedCardTitle,
        showExpiredPaywallModal = showExpiredPaywallModal,
        selectedMovieForDetails = selectedMovieForDetails,
        context = context,
        activePlayingMedia = activePlayingMedia,
        streamUrl = streamUrl,
        title = title,
        type = type,
        series = series,
        episode = episode,
        fallbackUrls = episode?.fallbackUrls ?: emptyList(),
        fallbackLabels = episode?.fallbackLabels ?: emptyList()
    )
}

/**
 * Backs the stream callback given to the content area and history: series and episode are always
 * null here, so a stream started this way has no T:E label and no episode fallbacks.
 */
private fun playChannelOrMedia(
    hasActiveAccessNow: () -> Boolean,
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    seriesList: SnapshotStateList<SeriesItem>,
    channels: SnapshotStateList<LiveChannel>,
    blockedCardTitle: MutableState<String>,
    showExpiredPaywallModal: MutableState<Boolean>,
    selectedMovieForDetails: MutableState<MovieItem?>,
    context: Context,
    activePlayingMedia: MutableState<PlayingMedia?>,
    streamUrl: String,
    title: String,
    type: ContentType
) {
    // For live streams the channel is found by stream URL or by name ignoring case; this happens
    // before the access check in resolveAndStartPlayback, so the id is stored even when the
    // paywall then blocks playback.
    if (type == ContentType.LIVE) {
        val channel = channels.find { it.streamUrl == streamUrl || it.name.equals(title, ignoreCase = true) }
        if (channel != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            val prefs = context.getSharedPreferences("dalrotix_prefs", android.content.Context.MODE_PRIVATE)
            prefs.edit().putString("last_live_channel_id", channel.id).apply()
        }
    }

    playWithFallbackSources(
        hasActiveAccessNow = hasActiveAccessNow,
        movies = movies,
        model = model,
        seriesList = seriesList,
        blockedCardTitle = blockedCardTitle,
        showExpiredPaywallModal = showExpiredPaywallModal,
        selectedMovieForDetails = selectedMovieForDetails,
        context = context,
        activePlayingMedia = activePlayingMedia,
        streamUrl = streamUrl,
        title = title,
        type = type,
        series = null,
        episode = null
    )
}

/**
 * Returns a catalog movie for a history row, or a MovieItem built from the row's own fields when
 * nothing matches, so it never returns null.
 */
private fun findMovieForHistoryItem(
    movies: SnapshotStateList<MovieItem>,
    model: DalroTixViewModel,
    playlists: SnapshotStateList<Playlist>,
    defaultPlaylistId: String?,
    item: HistoryItem
): MovieItem {
    val cleanHistoryTitle = cleanM3uTitle(item.title)
    // Both the content id and the stream URL are tried as movie ids; a blank value skips its
    // lookup.
    val realMovieMatchFromContentId = item.contentId.takeIf { it.isNotBlank() }?.let { model.findMovieById(it) }
    val realMovieMatchFromStreamUrl = item.streamUrl.takeIf { it.isNotBlank() }?.let { model.findMovieById(it) }
    // Matched by exact title or by cleaned title, ignoring case; the cleaned form is compared only
    // when it is not blank.
    val realMovieMatchFromMovies = movies
        .asSequence()
        .plus(model.popularMovies)
        .plus(model.trendingMovies)
        .plus(model.newReleases)
        .plus(model.searchMovies)
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }
    // Carousels and catalog shelves are searched the same way, through carouselMovies.
    val realMovieMatchFromCarousels = model.homeCategoryCarousels
        .asSequence()
        .flatMap { carouselMovies(it) }
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }
    val realMovieMatchFromCatalogShelves = model.homeCatalogShelves.values
        .asSequence()
        .flatMap { carouselMovies(it) }
        .firstOrNull {
            it.name.equals(item.title, ignoreCase = true) ||
                (cleanHistoryTitle.isNotBlank() && cleanM3uTitle(it.name).equals(cleanHistoryTitle, ignoreCase = true))
        }

    // Every lookup above is evaluated; this chain then takes the first non-null in the order id,
    // stream URL, movie lists, carousels, shelves.
    val realMovieMatch = realMovieMatchFromContentId
        ?: realMovieMatchFromStreamUrl
        ?: realMovieMatchFromMovies
        ?: realMovieMatchFromCarousels
        ?: realMovieMatchFromCatalogShelves

    if (realMovieMatch != null) {
        // A catalog match with no stream gets the history row's stream, so the returned movie
        // carries the URL the row was played from.
        return if (realMovieMatch.streamUrl.isBlank() && item.streamUrl.isNotBlank()) {
            realMovieMatch.copy(streamUrl = item.streamUrl)
        } else {
            realMovieMatch
        }
    }

    // Id choice: a content id not starting with http, else the stream URL, else a title hash.
    // Example: "pl1_42" stays; an http content id falls to the stream URL; with both blank the id
    // is "hist_movie_" plus the hash, which can be negative.
    val keyId = item.contentId.takeIf { it.isNotBlank() && !it.startsWith("http", ignoreCase = true) }
        ?: item.streamUrl.takeIf { it.isNotBlank() }
        ?: "hist_movie_${item.title.hashCode()}"

    // Example: keyId "pl1_42" with a playlist "pl1" gives "pl1"; without a prefix match the active
    // playlist, then the first non-blank playlist id, then an empty string is used.
    val extractedPlId = playlists.find { pl ->
        pl.id.isNotBlank() && keyId.startsWith(pl.id + "_")
    }?.id
        ?: defaultPlaylistId?.takeIf { it.isNotBlank() }
        ?: playlists.find { it.id.isNotBlank() }?.id
        ?: ""

    return MovieItem(
        id = keyId,
        playlistId = extractedPlId,
        name = item.title,
        streamUrl = item.streamUrl,
        category = item.category?.takeIf { it.isNotBlank() } ?: "Filmes",
        posterUrl = item.posterUrl
    )
}

/**
 * Moves focus to the top bar entry of the current tab (or Home); if that fails, switches back to Home.
 */
internal fun focusTvTopBarTab(
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    currentTab: MutableState<AppNavTab>,
    isTvTopBarFocused: MutableState<Boolean>,
    tabContentFocusTrigger: MutableIntState
) {
    // requestFocus throws when the bar item is not attached, for example while the bar is not
    // composed; that case is caught below.
    try {
        val tabReq = tvTopBarFocusRequesters[selectedTab(currentTab)]
            ?: tvTopBarFocusRequesters[AppNavTab.HOME]
        tabReq?.requestFocus()
    } catch (e: Exception) {
        // Only Exception is caught; on HOME a failed request changes nothing.
        if (selectedTab(currentTab) != AppNavTab.HOME) {
            writeFlag(isTvTopBarFocused, false)
            setCurrentTab(currentTab, AppNavTab.HOME)
            writeIntState(tabContentFocusTrigger, readIntState(tabContentFocusTrigger) + 1)
        }
    }
}

/**
 * Back from a secondary tab ends here: the home subpage targets and the dynamic explore state are
 * cleared, the bar loses its focused flag and HOME is selected. The trigger bump makes the tab
 * focus effect run even when the tab was already HOME, since currentTab alone would not change.
 */
internal fun resetHomeStateAndFocus(
    homeBrandPageTarget: MutableState<Triple<CatalogGroup, String, String>?>,
    homeUserAddonPageTarget: MutableState<UserAddonCatalogBundle?>,
    homeExploreTargetKey: MutableState<String?>,
    homeDynamicExploreState: MutableState<DynamicFeaturedState?>,
    isTvTopBarFocused: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>,
    tabContentFocusTrigger: MutableIntState
) {
    setHomeBrandPageTarget(homeBrandPageTarget, null)
    setHomeUserAddonPageTarget(homeUserAddonPageTarget, null)
    setHomeExploreTargetKey(homeExploreTargetKey, null)
    setHomeDynamicExploreState(homeDynamicExploreState, null)
    writeFlag(isTvTopBarFocused, false)
    setCurrentTab(currentTab, AppNavTab.HOME)
    writeIntState(tabContentFocusTrigger, readIntState(tabContentFocusTrigger) + 1)
}

/**
 * Tries to move TV D-pad focus back into the content, the search screen or the top bar right away.
 * Returns true when a focus request was made.
 */
internal fun tryRecoverTvFocusSync(
    needed: Boolean,
    inCategoryContentTab: Boolean,
    registry: TvContentFocusRegistry,
    hasActiveMedia: Boolean,
    contentFallbackFocusRequester: FocusRequester,
    inSearchScreen: Boolean,
    searchFocusRequester: FocusRequester,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    isTvDpadMode: MutableState<Boolean>,
    isLiveTvFullScreen: MutableState<Boolean>,
    showAddPlaylistDialog: MutableState<Boolean>,
    showSearchScreen: MutableState<Boolean>,
    isSeriesDetailOpen: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>,
    fromTabSwitch: Boolean = false
): Boolean {
    // needed works as a stop flag: the key-time caller passes isForegroundOverlayActive, so true
    // means an overlay is up and nothing is done.
    if (!readFlag(isTvDpadMode) || needed || readFlag(isLiveTvFullScreen) || readFlag(showAddPlaylistDialog)) {
        return false
    }

    // On a carousel root outside search the registry is asked first; elsewhere, with no player and
    // no series detail, the entry requester is used.
    if (inCategoryContentTab && !isSearchShown(showSearchScreen)) {
        if (registry.requestFocusIntoContent(fromTabSwitch)) {
            return true
        }
    } else if (!hasActiveMedia && !readFlag(isSeriesDetailOpen)) {
        try {
            contentFallbackFocusRequester.requestFocus()
            return true
        } catch (e: Throwable) {
            // Ignore
        }
    }

    // The key-time caller passes showTvTopBar as inSearchScreen; when true, focus goes to the
    // search requester while search is shown, otherwise to the current tab's bar item or HOME's.
    if (inSearchScreen) {
        try {
            val fallbackReq: FocusRequester? = if (isSearchShown(showSearchScreen)) {
                searchFocusRequester
            } else {
                tvTopBarFocusRequesters[selectedTab(currentTab)] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
            }
            if (fallbackReq != null) {
                fallbackReq.requestFocus()
                return true
            }
        } catch (e: Throwable) {
            // Ignore
        }
    }
    return false
}

/**
 * Installs the global TV D-pad recovery check: when nothing holds focus, focus is recovered at once
 * or retried on the next frame. The check is removed when the effect is disposed.
 */
internal fun createFocusRecoveryEffect(
    needed: Boolean,
    model: DalroTixViewModel,
    hasActiveMedia: Boolean,
    recoveryScope: CoroutineScope,
    isTvDpadMode: MutableState<Boolean>,
    anyTvFocusActive: MutableState<Boolean>,
    isLiveTvFullScreen: MutableState<Boolean>,
    showAddPlaylistDialog: MutableState<Boolean>,
    isSeriesDetailOpen: MutableState<Boolean>,
    inCategoryContentTab: Boolean,
    tvContentFocusRegistry: TvContentFocusRegistry,
    nonCarouselEntryFocusRequester: FocusRequester,
    inSearchScreen: Boolean,
    tvSearchFocusRequester: FocusRequester,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    showSearchScreen: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>,
    disposableEffectScope: DisposableEffectScope
): DisposableEffectResult {
    TvUiUtils.setOnDpadKeyRecoveryCheck {
        // Holders are read each time the check runs; the plain Boolean parameters keep the values
        // from when the effect was installed.
        if (readFlag(isTvDpadMode) && !readFlag(anyTvFocusActive) && !needed &&
            !readFlag(isLiveTvFullScreen) && !readFlag(showAddPlaylistDialog) &&
            model.errorMessage == null && !hasActiveMedia && !readFlag(isSeriesDetailOpen)
        ) {
            if (!tryRecoverTvFocusSync(
                    needed,
                    inCategoryContentTab,
                    tvContentFocusRegistry,
                    hasActiveMedia,
                    nonCarouselEntryFocusRequester,
                    inSearchScreen,
                    tvSearchFocusRequester,
                    tvTopBarFocusRequesters,
                    isTvDpadMode,
                    isLiveTvFullScreen,
                    showAddPlaylistDialog,
                    showSearchScreen,
                    isSeriesDetailOpen,
                    currentTab,
                    fromTabSwitch = false
                )
            ) {
                // Focus targets may not be laid out yet; retry after the next frame
                recoveryScope.launch {
                    // withFrameNanos suspends until the next frame, giving newly composed targets
                    // a layout pass before the second try, whose result is ignored.
                    withFrameNanos { }
                    tryRecoverTvFocusSync(
                        needed,
                        inCategoryContentTab,
                        tvContentFocusRegistry,
                        hasActiveMedia,
                        nonCarouselEntryFocusRequester,
                        inSearchScreen,
                        tvSearchFocusRequester,
                        tvTopBarFocusRequesters,
                        isTvDpadMode,
                        isLiveTvFullScreen,
                        showAddPlaylistDialog,
                        showSearchScreen,
                        isSeriesDetailOpen,
                        currentTab
                    )
                }
            }
            // Returns true whenever recovery was attempted, even if the first request failed and
            // only the retry is pending; false means the guard did not pass.
            true
        } else {
            false
        }
    }

    // Clearing the check on dispose stops later key presses from using the values captured by a
    // disposed effect.
    return disposableEffectScope.onDispose {
        TvUiUtils.setOnDpadKeyRecoveryCheck(null)
    }
}

/**
 * Tracks whether any TV focusable currently holds focus so recovery can decide when focus was lost.
 */
internal fun onTvFocusChanged(
    isTvDpadMode: MutableState<Boolean>,
    anyTvFocusActive: MutableState<Boolean>,
    focusState: FocusState
) {
    // Unlike the inline handler on the root Box, which writes false in touch mode, this leaves the
    // flag untouched outside D-pad mode.
    if (readFlag(isTvDpadMode)) {
        writeFlag(anyTvFocusActive, focusState.hasFocus)
    }
}

/**
 * Makes the content unfocusable while movie details, the player or the expired paywall are shown.
 */
internal fun updateMovieFocusability(
    selectedMovieForDetails: MutableState<com.dalrotix.app.data.model.MovieItem?>,
    activePlayingMedia: MutableState<PlayingMedia?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    focusProperties: FocusProperties
) {
    // Used on the Scaffold; the details Box uses updatePlayerFocusability, which leaves out the
    // movie check so the details themselves stay focusable.
    focusProperties.canFocus = selectedMovie(selectedMovieForDetails) == null && playingMedia(activePlayingMedia) == null && !isPaywallShown(showExpiredPaywallModal)
}

/**
 * Makes the background content unfocusable while the player or the expired paywall are shown.
 */
internal fun updatePlayerFocusability(
    activePlayingMedia: MutableState<PlayingMedia?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    focusProperties: FocusProperties
) {
    focusProperties.canFocus = playingMedia(activePlayingMedia) == null && !isPaywallShown(showExpiredPaywallModal)
}

/**
 * Forwards playback progress to the view model, using the poster when there is no backdrop.
 */
internal fun recordPlaybackProgressFor(
    model: DalroTixViewModel,
    media: PlayingMedia,
    positionMs: Long,
    durationMs: Long
) {
    // media.backdropUrl holds the thumbnail resolveAndStartPlayback chose, so for an episode the
    // history image can be the episode thumbnail rather than the series poster.
    model.recordPlaybackProgress(
        streamUrl = media.url,
        title = media.title,
        type = media.type,
        position = positionMs,
        duration = durationMs,
        posterUrl = media.backdropUrl ?: media.posterUrl,
        category = media.category,
        contentId = media.contentId,
        seriesName = media.seriesName,
        seasonEpisode = media.seasonEpisode
    )
}

/**
 * Marks the current media as watched.
 */
internal fun markMediaWatched(
    model: DalroTixViewModel,
    media: PlayingMedia
) {
    // Uses the same image rule as the progress record, so the watched row shows the same image as
    // the progress rows.
    model.markAsWatched(
        streamUrl = media.url,
        contentId = media.contentId,
        title = media.title,
        type = media.type,
        posterUrl = media.backdropUrl ?: media.posterUrl,
        category = media.category,
        seriesName = media.seriesName,
        seasonEpisode = media.seasonEpisode
    )
}

/**
 * Plays the next series episode when both series and episode are resolved.
 */
internal fun playEpisodeIfAvailable(
    activeSeriesDetail: SeriesItem?,
    nextEp: EpisodeItem?,
    playMedia: (String, String, ContentType, SeriesItem?, EpisodeItem?) -> Unit
) {
    // Example: series "Show" and episode "Pilot" play with the title "Show - Pilot"; if either is
    // null the call does nothing, which is the case at the last episode.
    if (activeSeriesDetail != null && nextEp != null) {
        playMedia(
            nextEp.streamUrl,
            "${activeSeriesDetail.name} - ${nextEp.title}",
            ContentType.SERIES,
            activeSeriesDetail,
            nextEp
        )
    }
}

/**
 * Clears the active fullscreen player session.
 */
internal fun clearActivePlayingMedia(activePlayingMedia: MutableState<PlayingMedia?>) {
    setActivePlayingMedia(activePlayingMedia, null)
}

internal fun readPaywallFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun writePaywallFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun dismissUpdateDialog() {
    AppUpdateManager.dismissUpdateDialog()
}

/**
 * Lays out the TV top bar: the profile item at the start, search and five tabs in the centre, the
 * logo at the end. The compact form is taller, darker and scaled up, with height and scale
 * animated over 160 ms except on low-end hardware, where the target values apply at once.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun DalroTixTvTopBar(
    currentTab: AppNavTab,
    searchSelected: Boolean,
    compact: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    tabFocusRequesters: Map<AppNavTab, FocusRequester>,
    searchFocusRequester: FocusRequester,
    onOpenSearch: () -> Unit,
    onSelectTab: (AppNavTab) -> Unit,
    onBack: (() -> Unit)? = null,
    onMoveFocusDownToContent: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Read from a State, so a change of the low-end flag recomposes the bar and switches between
    // animated and fixed values.
    val isLowEnd = TvUiUtils.isLowEndTvHardware.value
    val targetHeight = if (compact) 66.dp else 50.dp
    val topBarHeight = if (isLowEnd) {
        targetHeight
    } else {
        animateDpAsState(
            targetValue = targetHeight,
            animationSpec = tween(durationMillis = 160, easing = FastOutSlowInEasing),
            label = "tvTopBarHeight"
        ).value
    }
    // Example: compact on normal hardware scales to 1.06, with height 66 dp against 50; low-end
    // hardware keeps the scale at 1.
    val targetScale = if (compact && !isLowEnd) 1.06f else 1f
    val topBarScale = if (isLowEnd) {
        1f
    } else {
        animateFloatAsState(
            targetValue = targetScale,
            animationSpec = tween(durationMillis = 160, easing = FastOutSlowInEasing),
            label = "tvTopBarScale"
        ).value
    }
    // PROFILE is not in this list; it is placed on its own at the start, with search between it
    // and HOME.
    val topItems = remember {
        listOf(
            AppNavTab.HOME,
            AppNavTab.LIVE,
            AppNavTab.MOVIES,
            AppNavTab.SERIES,
            AppNavTab.PLAYLISTS
        )
    }
    // The compact gradient starts darker, 0.86 against 0.56 alpha, and both fade to transparent at
    // the bottom.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    *if (compact) arrayOf(
                        0f to Color.Black.copy(alpha = 0.86f),
                        0.65f to Color.Black.copy(alpha = 0.48f),
                        1f to Color.Transparent
                    ) else arrayOf(
                        0f to Color.Black.copy(alpha = 0.56f),
                        0.65f to Color.Black.copy(alpha = 0.18f),
                        1f to Color.Transparent
                    )
                )
            )
            .statusBarsPadding()
            .height(topBarHeight)
            .padding(horizontal = if (compact) 28.dp else 24.dp)
            // Focus entering the bar lands on the search item or the current tab
            .focusProperties {
                enter = {
                    if (searchSelected) searchFocusRequester
                    else tabFocusRequesters[currentTab] ?: FocusRequester.Default
                }
            }
            .onFocusChanged { onFocusChanged(it.hasFocus) }
            // DPAD down from any item hands focus to the content below.
            .onPreviewKeyEvent(TvTopNavKeyHandler(onMoveFocusDownToContent)),
        contentAlignment = Alignment.Center
    ) {
        // The leftmost item: moving left is cancelled and moving right goes to search.
        TvTopNavItem(
            icon = Icons.Default.Person,
            label = "Perfil",
            selected = currentTab == AppNavTab.PROFILE && !searchSelected,
            compact = compact,
            focusRequester = tabFocusRequesters[AppNavTab.PROFILE],
            leftRequester = FocusRequester.Cancel,
            rightRequester = searchFocusRequester,
            onBack = onBack,
            onClick = { onSelectTab(AppNavTab.PROFILE) },
            modifier = Modifier
                .align(Alignment.CenterStart)
                .graphicsLayer {
                    scaleX = topBarScale
                    scaleY = topBarScale
                }
        )
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .graphicsLayer {
                    scaleX = topBarScale
                    scaleY = topBarScale
                },
            horizontalArrangement = Arrangement.spacedBy(if (compact) 8.dp else 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TvTopNavItem(
                icon = Icons.Default.Search,
                label = null,
                caption = "Buscar",
                selected = searchSelected,
                compact = compact,
                focusRequester = searchFocusRequester,
                leftRequester = tabFocusRequesters[AppNavTab.PROFILE],
                rightRequester = tabFocusRequesters[AppNavTab.HOME],
                onBack = onBack,
                onClick = onOpenSearch
            )
            // HOME's left neighbour is search and PLAYLISTS's right is cancelled, so horizontal
            // movement stops at both ends. Example: index 2, MOVIES, links left to LIVE and right
            // to SERIES.
            topItems.forEachIndexed { index, item ->
                val selected = currentTab == item && !searchSelected
                val leftRequester = if (index == 0) searchFocusRequester else tabFocusRequesters[topItems[index - 1]]
                val rightRequester = if (index == topItems.lastIndex) FocusRequester.Cancel else tabFocusRequesters[topItems[index + 1]]
                TvTopNavItem(
                    icon = item.icon,
                    label = item.title,
                    selected = selected,
                    compact = compact,
                    focusRequester = tabFocusRequesters[item],
                    leftRequester = leftRequester,
                    rightRequester = rightRequester,
                    onBack = onBack,
                    onClick = { onSelectTab(item) }
                )
            }
        }
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .graphicsLayer {
                    scaleX = topBarScale
                    scaleY = topBarScale
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The logo is larger and fully opaque when compact, 28 dp against 24 dp at 0.85 alpha.
            Image(
                painter = painterResource(id = R.drawable.dalrotix_logo),
                contentDescription = "DalroTix",
                modifier = Modifier.size(if (compact) 28.dp else 24.dp),
                alpha = if (compact) 1f else 0.85f
            )
        }
    }
}

// Focus rules for a TV top navigation item: moving up is cancelled, and left and right go to the
// neighbouring requesters when they are given.
private fun tvTopNavItemFocusProperties(
    leftRequester: FocusRequester?,
    rightRequester: FocusRequester?
): FocusProperties.() -> Unit = {
    up = FocusRequester.Cancel
    if (leftRequester != null) {
        // A null neighbour leaves default left or right search in place; up is always cancelled,
        // so focus cannot leave the bar upward.
        left = leftRequester
    }
    if (rightRequester != null) {
        right = rightRequester
    }
}

// Tracks whether a TV top navigation item is focused; focus held by a child counts as well.
private fun tvTopNavItemFocusChanged(isFocused: MutableState<Boolean>): (FocusState) -> Unit = { focusState ->
    isFocused.value = focusState.isFocused || focusState.hasFocus
}

/**
 * One entry of the TV top bar: an icon with its label (the caption shows under a label-less icon
 * while it is focused). Up is cancelled and left/right follow the given neighbours; BACK on the
 * item calls [onBack] when given.
 */
@Composable
private fun TvTopNavItem(
    icon: ImageVector,
    label: String?,
    caption: String? = null,
    selected: Boolean,
    compact: Boolean,
    focusRequester: FocusRequester?,
    leftRequester: FocusRequester?,
    rightRequester: FocusRequester?,
    onBack: (() -> Unit)?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Drives the colours and the caption; written by tvTopNavItemFocusChanged.
    val isFocused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(50)
    // Focus wins over selection: white pill with black content; selected alone gets a faint white
    // pill; the rest are transparent with grey content.
    val background = when {
        isFocused.value -> Color.White
        selected -> Color.White.copy(alpha = 0.16f)
        else -> Color.Transparent
    }
    val contentColor = if (isFocused.value) Color.Black else if (selected) Color.White else Color(0xFFB0B0B0)
    Row(
        modifier = modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties(tvTopNavItemFocusProperties(leftRequester, rightRequester))
            .onFocusChanged(tvTopNavItemFocusChanged(isFocused))
            .onPreviewKeyEvent { event ->
                if (onBack != null && event.type == KeyEventType.KeyUp && event.key == Key.Back) {
                    // Only the key-up of BACK runs onBack and is consumed; the key-down passes on
                    // to other handlers.
                    onBack()
                    true
                } else {
                    false
                }
            }
            .clip(shape)
            .background(background, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = if (compact) 14.dp else 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The icon's description falls back to the caption, so a label-less item such as search
        // still has one.
        Icon(imageVector = icon, contentDescription = label ?: caption, tint = contentColor, modifier = Modifier.size(18.dp))
        // A label is always shown, a caption only while focused; the search item, passed with a
        // caption and no label, shows its text only when focused.
        val text = label ?: caption?.takeIf { isFocused.value }
        if (text != null) {
            Text(text = text, color = contentColor, fontSize = if (compact) 14.sp else 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
