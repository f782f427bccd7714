/*
 * Builds the Home tab from data and callbacks supplied by the caller and owns only a little UI
 * state. That state is the hero focus requester, the history poster map, the continue-watching
 * item picked for the TV action dialog and the touch header's offset. Almost everything is passed
 * on to HomeScreenLazyContent, which shares that state and sets tvActionHistoryItem to open the
 * dialog composed at the bottom. The D-pad flag from rememberDpadModeState selects the layout:
 * touch mode adds a search header driven by a nested-scroll connection, and D-pad mode leaves the
 * header and that connection out. A prompt for adding a source appears only while there are
 * neither playlists nor add-on rows.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.HeroBannerItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.MovieItem
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.data.repository.CatalogGroup
import com.dalrotix.app.data.repository.NormalizedCatalogEntry
import com.dalrotix.app.data.repository.UserAddonCatalogBundle
import com.dalrotix.app.ui.AppNavTab
import com.dalrotix.app.ui.theme.OrangePrimary
import com.dalrotix.app.util.TvUiUtils
import com.dalrotix.app.util.rememberStremioTrailingPadding

/**
 * D-pad mode as the state holder the Home parts take; it follows [TvUiUtils.isDpadModeActive].
 */
@Composable
internal fun rememberDpadModeState(): MutableState<Boolean> {
    // Reading through the delegate subscribes this composable, so it recomposes whenever the D-pad
    // mode changes.
    val active by TvUiUtils.isDpadModeActive()
    // The holder is created once per call site, so callers keep the same MutableState instance
    // across recompositions.
    val state = remember { mutableStateOf(active) }
    // Overwritten on every recomposition with the current mode, so a value a caller writes into
    // the holder lasts only until the next recomposition.
    state.value = active
    return state
}

/**
 * The Home tab: hero banners, continue watching, user add-on rows, platform and studio hubs,
 * editorial and genre shelves, the four rotating featured slots and the TMDB rows
 * ([HomeScreenLazyContent]). In touch mode a header with search sits above the list and slides away
 * while the list scrolls; without any source a prompt leads to adding one.
 */
@Composable
fun HomeScreen(
    playlists: List<Playlist>,
    activePlaylistId: String?,
    history: List<HistoryItem>,
    favorites: List<FavoriteItem>,
    channels: List<LiveChannel>,
    movies: List<MovieItem>,
    seriesList: List<SeriesItem>,
    popularMovies: List<MovieItem>,
    popularSeries: List<SeriesItem>,
    newReleases: List<MovieItem>,
    trendingMovies: List<MovieItem>,
    featuredBannerItems: List<HeroBannerItem>,
    homeCategoryCarousels: List<CategoryCarouselItem>,
    homePreviewMovies: List<MovieItem>,
    homePreviewSeries: List<SeriesItem>,
    favoriteIds: Set<String>,
    isLoadingFeaturedBanners: Boolean,
    onPlayStream: (String, String, ContentType) -> Unit,
    onNavigateToTab: (AppNavTab) -> Unit,
    onAddPlaylist: () -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit,
    onToggleFavoriteMovie: (MovieItem) -> Unit,
    onSeriesClick: (SeriesItem) -> Unit,
    onMovieClick: (MovieItem) -> Unit,
    onContinueWatchingClick: (HistoryItem) -> Unit,
    onRemoveHistory: (HistoryItem) -> Unit,
    onShowSearch: () -> Unit,
    catalogEntries: List<NormalizedCatalogEntry>,
    shelves: Map<String, CategoryCarouselItem>,
    loadingKeys: Map<String, Boolean>,
    exhaustedKeys: Map<String, Boolean>,
    brandPlatformId: String,
    platformLoading: Boolean,
    onBrandPlatformChange: (String) -> Unit,
    studioId: String,
    studioLoading: Boolean,
    onStudioChange: (String) -> Unit,
    onLoadRow: (NormalizedCatalogEntry) -> Unit,
    onLoadMoreRow: (NormalizedCatalogEntry) -> Unit,
    onOpenExploreRow: (String, String) -> Unit,
    onOpenBrandPage: (CatalogGroup, String, String) -> Unit,
    userAddonCatalogRows: List<UserAddonCatalogBundle>,
    onOpenUserAddonPage: (UserAddonCatalogBundle) -> Unit,
    dynamicFeaturedSlots: List<DynamicFeaturedState>,
    isScreenVisible: Boolean,
    listState: LazyListState,
    onOpenDynamicFeatured: (DynamicFeaturedState) -> Unit,
) {
    val isDpadMode = rememberDpadModeState()
    val heroFocusRequester = remember { FocusRequester() }
    // The returned State always holds the latest banner list, so long-running effects in the lazy
    // content can read it without being restarted when the list changes.
    val heroItems = rememberUpdatedState(featuredBannerItems)
    // Starts empty and is not written here; the lazy content receives the holder together with
    // continueCoroutineScope.
    val historyPosters = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Null means no dialog; any non-null item makes the AlertDialog below appear for that item.
    val tvActionHistoryItem = remember { mutableStateOf<HistoryItem?>(null) }
    val continueCoroutineScope = rememberCoroutineScope()
    // The id set from the view model wins; before it is filled the favourites list is used.
    val effectiveFavoriteIds = remember(favoriteIds, favorites) {
        // Example: favoriteIds empty and favorites holding content ids "a" and "b" gives {"a",
        // "b"}; as soon as favoriteIds has one element, favorites is ignored.
        favoriteIds.ifEmpty { favorites.mapTo(HashSet()) { it.contentId } }
    }
    val trailingBottomPadding = rememberStremioTrailingPadding(true)
    val trailingRowEndPadding = rememberStremioTrailingPadding(false)

    // Touch header: moves up with the list and comes back when the list returns to the top.
    val touchHeaderOffsetPx = remember { mutableFloatStateOf(0f) }
    // Receives the same offset holder that the touch nested-scroll connection writes, plus the
    // D-pad flag and the list state.
    HomeScreenDpadScrollCollector(isDpadMode, listState, touchHeaderOffsetPx)
    // Remembered without keys, so the connection is created once; it captures the holder rather
    // than its value, so it always updates the current offset.
    val headerScroll = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Example: offset 0 and a scroll delta of -50 give -50, a further -200 is clamped
                // to -160, and +30 then gives -130. Returning Offset.Zero consumes nothing, so the
                // list still receives the whole scroll.
                touchHeaderOffsetPx.floatValue = (touchHeaderOffsetPx.floatValue + available.y).coerceIn(-160f, 0f)
                return Offset.Zero
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(if (isDpadMode.value) Modifier else Modifier.nestedScroll(headerScroll)),
    ) {
        // The header is omitted entirely in D-pad mode.
        if (!isDpadMode.value) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { translationY = touchHeaderOffsetPx.floatValue }
                    .padding(start = 16.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(AppNavTab.HOME.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                IconButton(onClick = onShowSearch) {
                    Icon(Icons.Default.Search, contentDescription = "Buscar", tint = Color.White)
                }
            }
        }
        // Either a playlist or a single add-on row is enough to hide the prompt.
        if (playlists.isEmpty() && userAddonCatalogRows.isEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 6.dp)
                    .background(Color.White.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    "Nenhuma fonte adicionada",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
                // Switches to the playlists tab before calling onAddPlaylist, so whatever
                // onAddPlaylist opens happens on that tab.
                Button(
                    onClick = {
                        onNavigateToTab(AppNavTab.PLAYLISTS)
                        onAddPlaylist()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                ) {
                    Icon(Icons.Default.Add, contentDescription = null)
                    Text("Adicionar fonte")
                }
            }
        }
        // The list state is hoisted to the caller, so the scroll position is kept by whoever holds
        // it and not by this composable.
        HomeScreenLazyContent(
            trailingBottomPadding = trailingBottomPadding,
            homeListState = listState,
            isDpadMode = isDpadMode,
            history = history,
            userAddonBundles = userAddonCatalogRows,
            catalogShelvesByKey = shelves,
            catalogExhaustedKeys = exhaustedKeys,
            favorites = favorites,
            effectiveFavoriteIds = effectiveFavoriteIds,
            catalogEntries = catalogEntries,
            onOpenBrandPage = onOpenBrandPage,
            onEnsureCatalogLoaded = onLoadRow,
            onLoadMoreCatalog = onLoadMoreRow,
            onPlay = onPlayStream,
            onOpenMovie = onMovieClick,
            onOpenSeries = onSeriesClick,
            onToggleFavoriteMovie = onToggleFavoriteMovie,
            dynamicFeaturedSlots = dynamicFeaturedSlots,
            trendingMovies = trendingMovies,
            popularMovies = popularMovies,
            popularSeries = popularSeries,
            newReleases = newReleases,
            isLoading = isLoadingFeaturedBanners,
            heroFocusRequester = heroFocusRequester,
            isScreenVisible = isScreenVisible,
            heroItems = heroItems,
            trailingRowEndPadding = trailingRowEndPadding,
            onOpenContinueWatching = onContinueWatchingClick,
            historyPosters = historyPosters,
            continueCoroutineScope = continueCoroutineScope,
            tvActionHistoryItem = tvActionHistoryItem,
            onRemoveHistory = onRemoveHistory,
            onOpenUserAddonPage = onOpenUserAddonPage,
            onOpenDynamicFeaturedSeeAll = onOpenDynamicFeatured,
            onOpenCatalogExplore = onOpenExploreRow,
            onNavigate = onNavigateToTab,
        )
    }

    // Holding OK or pressing MENU on a continue-watching card (D-pad) asks what to do with it.
    tvActionHistoryItem.value?.let { item ->
        val continueRequester = remember(item.id) { FocusRequester() }
        // Restarts for each new item. It first suspends for one frame, passing a
        // ContinueWatchingTvActionSelector instance as the frame callback, so the dialog's button
        // is composed before focus is requested.
        LaunchedEffect(item.id) {
            withFrameNanos(ContinueWatchingTvActionSelector())
            // requestFocus throws if the requester is not attached to a node yet; runCatching
            // absorbs that, and the dialog then opens without focus being moved.
            runCatching { continueRequester.requestFocus() }
        }
        // Every exit path clears tvActionHistoryItem first, which closes the dialog. Confirm then
        // opens the item, the dismiss button removes it from history, and an outside tap or back
        // only closes the dialog.
        AlertDialog(
            onDismissRequest = { tvActionHistoryItem.value = null },
            title = { Text(item.title) },
            confirmButton = {
                Button(
                    onClick = {
                        tvActionHistoryItem.value = null
                        onContinueWatchingClick(item)
                    },
                    modifier = Modifier.focusRequester(continueRequester),
                    colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary),
                ) { Text("Continuar assistindo") }
            },
            dismissButton = {
                TextButton(onClick = {
                    tvActionHistoryItem.value = null
                    onRemoveHistory(item)
                }) { Text("Remover", color = Color.White) }
            },
        )
    }
}
