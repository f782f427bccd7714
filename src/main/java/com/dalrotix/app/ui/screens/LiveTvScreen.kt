/*
 * Holds all state and behaviour of the live TV tab and passes rendering to
 * LiveTvScreenContentInternal through slot lambdas. On load, cached and then fetched add-on
 * channels go into apiChannels. They are merged with the playlist channels off the main thread and
 * indexed into allChannels, categories, per-category counts and per-category lists. Search and the
 * selected category filter that index into filtered, which is shown in pages. The active channel
 * drives one effect that resolves a stream URL and loads it into a single libVLC MediaPlayer;
 * vlcOpsMutex and isVlcReleased keep those operations from overlapping with the player's release.
 * Back presses and remote keys go through handleBackAction, and the fullscreen panels keep their
 * own category selection and page limits, separate from the main list's.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import com.dalrotix.app.data.api.ReiDosCanaisApiService
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.data.api.fetchAllLiveTvAndSports
import com.dalrotix.app.data.api.loadDiskCachedLiveChannelsAsync
import com.dalrotix.app.data.api.resolveFrostViewChannelStreams
import com.dalrotix.app.data.api.resolvePlayableStreamUrl
import com.dalrotix.app.data.api.searchGlobalChannels
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.FavoriteItem
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.util.TvUiUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * The LIVE tab. Channels are the active playlist's [channels] merged with the add-ons' and the
 * Saimo lists' live channels. Selecting a channel previews it in the embedded player, which goes
 * fullscreen with the HUD and the category/channel panels; a long press on a row plays it through
 * [onPlayClick], the app's player. The last channel is kept in dalrotix_prefs.
 */
@Composable
fun LiveTvScreen(
    channels: List<LiveChannel>,
    playlists: List<Playlist>,
    onPlayClick: (String, String, ContentType) -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit,
    favorites: List<FavoriteItem>,
    onFullScreenChanged: (Boolean) -> Unit = {},
    onBackFromFullScreen: () -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // This private preferences file holds the last channel id and the chosen video scale id.
    val prefs = remember { context.getSharedPreferences("dalrotix_prefs", Context.MODE_PRIVATE) }
    val isTvDevice = remember { TvUiUtils.isNativeTelevision(context) }
    // Copied once at first composition and not updated here; the fullscreen effect below reads
    // TvUiUtils.isDpadModeActive directly instead.
    val isTvDpadMode = remember { mutableStateOf(TvUiUtils.isDpadModeActive.value) }

    // Channels: the add-ons' list (disk cache first, then the network) merged with the playlist's.
    val apiChannels = remember { mutableStateOf(ReiDosCanaisApiService.cachedLiveChannels) }
    val isLoadingApiChannels = remember { mutableStateOf(true) }
    val isIndexingChannels = remember { mutableStateOf(false) }
    // Incremented only after a successful network fetch and passed to the HUD and the panels as a
    // change counter.
    val apiChannelsRevision = remember { mutableIntStateOf(0) }
    // 0 for the first load; the reload button increments it, which restarts the load effect with
    // forceRefresh set.
    val channelsReload = remember { mutableIntStateOf(0) }
    val allChannels = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    val categories = remember { mutableStateOf(listOf(ALL_LIVE_CHANNELS)) }
    val categoryCountsMap = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val channelsByCategoryMap = remember { mutableStateOf<Map<String, List<LiveChannel>>>(emptyMap()) }

    // Restarts on each reload. Example: on first composition the counter is 0, so forceRefresh is
    // false; after one tap on reload it is 1, so forceRefresh is true.
    LaunchedEffect(channelsReload.intValue) {
        isLoadingApiChannels.value = true
        // A failing cache read gives an empty list, and an empty result never replaces what
        // apiChannels already holds.
        val cached = runCatching { loadDiskCachedLiveChannelsAsync(context) }.getOrDefault(emptyList())
        if (cached.isNotEmpty()) apiChannels.value = cached
        val fetched = withContext(Dispatchers.IO) {
            // A failed fetch gives null, which keeps the cached or earlier list and leaves the
            // revision counter unchanged.
            runCatching { ReiDosCanaisApiService.fetchAllLiveTvAndSports(context, forceRefresh = channelsReload.intValue > 0) }.getOrNull()
        }
        if (fetched != null) {
            apiChannels.value = fetched
            apiChannelsRevision.intValue++
        }
        // Cleared whether or not the fetch succeeded, so the reload button can appear after a
        // failure.
        isLoadingApiChannels.value = false
    }
    // The key is a copy of channels, and List equality compares contents, so the effect restarts
    // only when the channels actually change, not on every new list instance.
    LaunchedEffect(apiChannels.value, channels.toList()) {
        isIndexingChannels.value = true
        // Merging and indexing run on the Default dispatcher. The result is the merged list plus a
        // triple of category names, counts and per-category lists.
        val (merged, indexed) = withContext(Dispatchers.Default) {
            computeLiveTvChannels(apiChannels.value, channels.toList(), context)
        }
        allChannels.value = merged
        categories.value = indexed.first
        categoryCountsMap.value = indexed.second
        channelsByCategoryMap.value = indexed.third
        isIndexingChannels.value = false
    }

    // Category, search and the filtered, paged list.
    val selectedCategory = remember { mutableStateOf(ALL_LIVE_CHANNELS) }
    val searchQuery = remember { mutableStateOf("") }
    val debouncedSearchQuery = remember { mutableStateOf("") }
    val isSearchExpanded = remember { mutableStateOf(false) }
    val apiSearchChannels = remember { mutableStateOf<List<LiveChannel>?>(null) }
    val filtered = remember { mutableStateOf<List<LiveChannel>>(emptyList()) }
    val mainPageLimit = remember { mutableIntStateOf(100) }
    val mainChannelsListState = rememberLazyListState()
    val isCategorySheetOpen = remember { mutableStateOf(false) }
    val modalCategoryPageLimit = remember { mutableIntStateOf(60) }
    val modalCategoriesListState = rememberLazyListState()

    // Each keystroke restarts the effect and cancels the pending delay, so only a query left
    // unchanged for 350 ms is copied. Typing "glo" quickly therefore produces a single copy.
    LaunchedEffect(searchQuery.value) {
        delay(350)
        debouncedSearchQuery.value = searchQuery.value
    }
    LaunchedEffect(debouncedSearchQuery.value) {
        val query = debouncedSearchQuery.value
        // A blank query sets null without a network call; a failing search also gives null.
        apiSearchChannels.value = if (query.isBlank()) null else withContext(Dispatchers.IO) {
            runCatching { ReiDosCanaisApiService.searchGlobalChannels(query, context) }.getOrNull()
        }
    }
    // Recomputes the filtered list whenever its index, the query, the category or the remote
    // results change.
    LaunchedEffect(channelsByCategoryMap.value, allChannels.value, debouncedSearchQuery.value, selectedCategory.value, apiSearchChannels.value) {
        filtered.value = liveTvResultSearch(channelsByCategoryMap.value, debouncedSearchQuery, selectedCategory, apiSearchChannels, allChannels)
        // Resets paging so every new result starts at its first 100 rows.
        mainPageLimit.intValue = 100
    }
    // Keyed on the list-state object, so the watcher runs for the screen's whole life and receives
    // the filtered list and the limit holder.
    LaunchedEffect(mainChannelsListState) { mainPageLimitWatcher(mainChannelsListState, filtered, mainPageLimit) }
    // Restarts whenever the sheet opens or closes or the category list changes.
    LaunchedEffect(isCategorySheetOpen.value, categories.value) {
        liveTvModalCategoryPager(isCategorySheetOpen, modalCategoryPageLimit, modalCategoriesListState, categories.value)
    }
    // take never goes past the end. Example: 250 filtered channels with a limit of 100 show the
    // first 100, and 40 channels show all 40.
    val pagedFilteredChannels = filtered.value.take(mainPageLimit.intValue)
    val pagedModalCategories = categories.value.take(modalCategoryPageLimit.intValue)

    // Player state.
    val activeChannel = remember { mutableStateOf<LiveChannel?>(null) }
    val userHasExplicitlySelectedChannel = remember { mutableStateOf(false) }
    val isFullScreen = remember { mutableStateOf(false) }
    val isDualPanelOpen = remember { mutableStateOf(false) }
    val isTvPlayerHudVisible = remember { mutableStateOf(false) }
    val hudInteractionTick = remember { mutableIntStateOf(0) }
    val showExitLiveTvDialog = remember { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(true) }
    val playerError = remember { mutableStateOf<String?>(null) }
    val isLoadingStream = remember { mutableStateOf(false) }
    val isPaused = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val isMuted = remember { mutableStateOf(false) }
    val retryTrigger = remember { mutableIntStateOf(0) }
    val selectedEmbedIndex = remember { mutableIntStateOf(0) }
    val activeEmbeds = remember { mutableStateOf<List<ReiEmbedOption>>(emptyList()) }
    val currentScaleIndex = remember {
        // A stored id that is not in liveScaleModeIds, or no stored id at all, makes indexOf
        // return -1, which is coerced to 0, the first mode.
        mutableIntStateOf(liveScaleModeIds.indexOf(prefs.getString("live_video_scale_id", null)).coerceAtLeast(0))
    }
    // A separate holder that is rewritten with the current index on every recomposition, so code
    // holding it reads the latest scale instead of the value captured when it was created.
    val latestScaleIndex = remember { mutableIntStateOf(currentScaleIndex.intValue) }
    latestScaleIndex.intValue = currentScaleIndex.intValue
    val liveScaleBannerText = remember { mutableStateOf<String?>(null) }

    // libVLC: one player for the screen's life, released when the screen goes.
    val libVLC = remember { LibVLC(context, listOf("--network-caching=1500")) }
    val vlcMediaPlayer = remember { MediaPlayer(libVLC) }
    // Set at the start of disposal and read from coroutines, so stream loading stops touching the
    // player once release has begun.
    val isVlcReleased = remember { AtomicBoolean(false) }
    // Serializes stopping, media loading and release, so release cannot run in the middle of
    // setting up a media.
    val vlcOpsMutex = remember { Mutex() }
    // Single-element arrays work as plain mutable holders shared with the content and the HUD;
    // writing to them does not trigger recomposition.
    val liveVideoLayoutRef = remember { arrayOfNulls<VLCVideoLayout>(1) }
    val voutCallbackRef = remember { arrayOfNulls<IVLCVout.Callback>(1) }
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // Together with shouldPlayWhenReady, this lets the stream effect defer play() until the video
    // surface is ready; both holders are passed to the content.
    val isSurfaceReady = remember { mutableStateOf(false) }
    val shouldPlayWhenReady = remember { mutableStateOf(false) }

    DisposableEffect(vlcMediaPlayer) {
        // Translates player events into Compose state. Playing clears the loading flag and any
        // error; an error stops loading and sets the message shown to the user.
        vlcMediaPlayer.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.Playing -> {
                    isPlaying.value = true
                    isLoadingStream.value = false
                    playerError.value = null
                }
                MediaPlayer.Event.Paused, MediaPlayer.Event.Stopped, MediaPlayer.Event.EndReached -> isPlaying.value = false
                MediaPlayer.Event.EncounteredError -> {
                    isPlaying.value = false
                    isLoadingStream.value = false
                    playerError.value = "Falha ao reproduzir este sinal"
                }
            }
        }
        // Marks the player released before anything else, so coroutines still waiting on the mutex
        // bail out.
        onDispose {
            isVlcReleased.set(true)
            // Each teardown step is wrapped in runCatching, so a failure in one step does not skip
            // the next ones.
            runCatching { vlcMediaPlayer.setEventListener(null) }
            runCatching { voutCallbackRef[0]?.let { vlcMediaPlayer.vlcVout.removeCallback(it) }; voutCallbackRef[0] = null }
            runCatching { if (vlcMediaPlayer.vlcVout.areViewsAttached()) vlcMediaPlayer.detachViews() }
            // A fresh scope is used because the composition's scope is cancelled on dispose.
            // Release runs on IO inside the mutex, so it waits for any media load in progress.
            CoroutineScope(Dispatchers.IO).launch { releaseVlc(vlcOpsMutex, vlcMediaPlayer, libVLC) }
        }
    }

    // The last channel comes back once the list holds it, until the user picks one.
    LaunchedEffect(allChannels.value) {
        // Once the user has picked a channel, the saved one is never restored again.
        if (userHasExplicitlySelectedChannel.value) return@LaunchedEffect
        val lastId = prefs.getString("last_live_channel_id", null) ?: return@LaunchedEffect
        // If the saved channel is not in the list yet, nothing happens; the effect runs again the
        // next time allChannels changes.
        val last = allChannels.value.firstOrNull { it.id == lastId } ?: return@LaunchedEffect
        // Skips the assignment when the ids already match, so the current object is not replaced.
        if (activeChannel.value?.id != last.id) activeChannel.value = last
    }
    LaunchedEffect(activeChannel.value?.id) {
        // Saves every new active channel; a null channel writes nothing, so the previous id stays
        // stored.
        activeChannel.value?.let { prefs.edit().putString("last_live_channel_id", it.id).apply() }
    }

    // Opens the active channel on its selected signal, then warms the neighbours for zapping.
    LaunchedEffect(activeChannel.value?.id, selectedEmbedIndex.intValue, retryTrigger.intValue) {
        // Any change of channel, signal index or retry counter cancels the previous run and starts
        // this one again from the top.
        val channel = activeChannel.value ?: return@LaunchedEffect
        isLoadingStream.value = true
        playerError.value = null
        isPlaying.value = false
        val meta = withContext(Dispatchers.IO) {
            // forceRefresh becomes true after the first retry and stays true for every later run.
            runCatching { resolveFrostViewChannelStreams(channel.id, forceRefresh = retryTrigger.intValue > 0, channelStreamUrl = channel.streamUrl) }.getOrNull()
        }
        activeEmbeds.value = meta?.embeds.orEmpty()
        // Example: with 3 embeds and index 5, getOrNull returns null, so the URL comes from
        // resolvePlayableStreamUrl on the channel's own streamUrl.
        val url = activeEmbeds.value.getOrNull(selectedEmbedIndex.intValue)?.embedUrl
            ?: resolvePlayableStreamUrl(channel.streamUrl)
        // With no usable URL the player is stopped, so the previous channel does not keep playing
        // under the error.
        if (url.isNullOrBlank()) {
            stopPlayerIfNotReleased(vlcOpsMutex, isVlcReleased, vlcMediaPlayer)
            isLoadingStream.value = false
            playerError.value = "Nenhum sinal disponível para este canal"
            return@LaunchedEffect
        }
        // The old stream is stopped before the new media is set.
        stopPlayerIfNotReleased(vlcOpsMutex, isVlcReleased, vlcMediaPlayer)
        vlcOpsMutex.withLock {
            // Release may have started while this coroutine waited for the lock; in that case the
            // player is left untouched.
            if (isVlcReleased.get()) return@withLock
            val media = Media(libVLC, Uri.parse(libVlcLocation(url)))
            // Hardware decoding is enabled but not forced.
            media.setHWDecoderEnabled(true, false)
            vlcMediaPlayer.media = media
            // The player keeps its own reference to the media, so the local reference is released
            // immediately.
            media.release()
            // A paused player stays paused on a channel change. Without a ready surface, the wish
            // to play is recorded and play() is not called yet.
            if (!isPaused.value) {
                if (isSurfaceReady.value) vlcMediaPlayer.play() else shouldPlayWhenReady.value = true
            }
        }
        // Uses the same list as zapping. Example: in [A, B, C] with A active, prev is C and next
        // is B. The prefetches are children of this effect, so a restart cancels them, and their
        // failures are ignored.
        val (prev, next) = liveTvNeighbours(filtered.value.ifEmpty { allChannels.value }, channel.id)
        next?.let { launch { runCatching { prefetchNextChannel(it) } } }
        prev?.let { launch { runCatching { prefetchPrevChannel(it) } } }
    }
    // Muting sets the volume to 0; unmuting always restores 100.
    LaunchedEffect(isMuted.value) { vlcMediaPlayer.setVolume(if (isMuted.value) 0 else 100) }

    // Example: in a list of 5 with the active channel at index 4, delta +1 gives floorMod(5, 5) =
    // 0, the first channel. The selection counts as explicit, so the saved channel is no longer
    // restored, and the signal index is reset to 0 so the new channel starts on its first signal.
    val zapRelativeChannel: (Int) -> Unit = { delta ->
        val list = filtered.value.ifEmpty { allChannels.value }
        liveTvZapTarget(list, activeChannel.value?.id, delta)?.let { target ->
            userHasExplicitlySelectedChannel.value = true
            isPaused.value = false
            playerError.value = null
            selectedEmbedIndex.intValue = 0
            activeChannel.value = target
        }
    }
    // Pauses only if the player reports that it is playing. Otherwise it plays the loaded media,
    // or, when no media is loaded, bumps retryTrigger so the stream effect runs again.
    val togglePlayPauseAction: () -> Unit = {
        if (vlcMediaPlayer.isPlaying) {
            vlcMediaPlayer.pause()
            isPaused.value = true
        } else {
            isPaused.value = false
            if (vlcMediaPlayer.media != null) vlcMediaPlayer.play() else retryTrigger.intValue++
        }
    }
    val onFullScreenChange: (Boolean) -> Unit = { isFullScreen.value = it }
    // Closes one layer per press, in this order: exit dialog, panels, HUD, category sheet, touch
    // fullscreen, search. Only when none of these is open does it ask to leave.
    val handleBackAction: () -> Unit = {
        when {
            // A back press while the exit dialog is showing confirms the exit: the panels close,
            // fullscreen ends and the caller is told.
            showExitLiveTvDialog.value -> {
                showExitLiveTvDialog.value = false
                isDualPanelOpen.value = false
                onFullScreenChange(false)
                onBackFromFullScreen()
            }
            isDualPanelOpen.value -> isDualPanelOpen.value = false
            isTvPlayerHudVisible.value -> isTvPlayerHudVisible.value = false
            isCategorySheetOpen.value -> isCategorySheetOpen.value = false
            // In D-pad mode, back does not leave fullscreen here; it falls through to the search
            // branch or the exit dialog.
            isFullScreen.value && !TvUiUtils.isDpadModeActive.value -> isFullScreen.value = false
            isSearchExpanded.value -> {
                isSearchExpanded.value = false
                searchQuery.value = ""
            }
            else -> showExitLiveTvDialog.value = true
        }
    }
    BackHandler { handleBackAction() }
    // A remote (a TV is in D-pad mode from its start) chooses the channels in the fullscreen panels.
    LaunchedEffect(TvUiUtils.isDpadModeActive.value) {
        if (TvUiUtils.isDpadModeActive.value) {
            isFullScreen.value = true
            isDualPanelOpen.value = true
        }
    }

    // Reports every fullscreen change to the caller. Leaving fullscreen also closes the panels and
    // the HUD.
    LaunchedEffect(isFullScreen.value) {
        onFullScreenChanged(isFullScreen.value)
        if (!isFullScreen.value) {
            isDualPanelOpen.value = false
            isTvPlayerHudVisible.value = false
        }
    }
    // Hides the HUD after 5 s. Bumping hudInteractionTick restarts the effect, so each interaction
    // restarts the countdown.
    LaunchedEffect(isTvPlayerHudVisible.value, hudInteractionTick.intValue) {
        if (isTvPlayerHudVisible.value) {
            delay(5_000L)
            isTvPlayerHudVisible.value = false
        }
    }
    // isFullScreen is not a key; it is read only when the effect starts. The controls hide after 4
    // s only while playing outside fullscreen.
    LaunchedEffect(showControls.value, isPlaying.value) {
        if (showControls.value && isPlaying.value && !isFullScreen.value) {
            delay(4_000L)
            showControls.value = false
        }
    }
    // A new banner text restarts the 1.8 s countdown, so only the latest banner is cleared.
    LaunchedEffect(liveScaleBannerText.value) {
        if (liveScaleBannerText.value != null) {
            delay(1_800L)
            liveScaleBannerText.value = null
        }
    }

    // The fullscreen panels: categories on the left, the selected category's channels beside it.
    val overlaySelectedCategory = remember { mutableStateOf(ALL_LIVE_CHANNELS) }
    val focusedCategoryName = remember { mutableStateOf(ALL_LIVE_CHANNELS) }
    val overlayCategoryPageLimit = remember { mutableIntStateOf(60) }
    val overlayChannelPageLimit = remember { mutableIntStateOf(50) }
    val categoriesListState = rememberLazyListState()
    val channelsListState = rememberLazyListState()
    // Index-keyed maps that the rows fill while composed; the category rows add and remove their
    // entries as they enter and leave composition.
    val categoryItemFocusRequesters = remember { HashMap<Int, FocusRequester>() }
    val channelItemFocusRequesters = remember { HashMap<Int, FocusRequester>() }
    val panel2ServerFocusRequesters = remember { HashMap<Int, FocusRequester>() }
    // Rebuilt when the number of signals changes, with one requester for each index from 0 to size
    // - 1.
    val hudServerFocusRequesters = remember(activeEmbeds.value.size) {
        HashMap<Int, FocusRequester>().apply { activeEmbeds.value.indices.forEach { put(it, FocusRequester()) } }
    }
    val lastFocusedChannelId = remember { mutableStateOf<String?>(null) }
    val focusedPanel2ActionLabel = remember { mutableStateOf<String?>(null) }
    // "All" shows every channel. Other categories are looked up by their trimmed, lowercased name,
    // and a missing key gives an empty list.
    val overlayCategoryChannels = remember(overlaySelectedCategory.value, allChannels.value, channelsByCategoryMap.value) {
        if (overlaySelectedCategory.value == ALL_LIVE_CHANNELS) allChannels.value
        else channelsByCategoryMap.value[overlaySelectedCategory.value.trim().lowercase()].orEmpty()
    }
    val pagedOverlayCategories = categories.value.take(overlayCategoryPageLimit.intValue)
    val pagedOverlayChannels = overlayCategoryChannels.take(overlayChannelPageLimit.intValue)
    val focus = remember { LiveTvFocusRequesters() }

    // When given a name, it first switches the overlay category. It then targets the active
    // channel's row if preferActive is set, otherwise the first row; an active channel that is not
    // in the list also falls back to row 0.
    val requestFocusOnChannelPanel: (String?, Boolean) -> Unit = { categoryName, preferActive ->
        if (categoryName != null) overlaySelectedCategory.value = categoryName
        val list = if (overlaySelectedCategory.value == ALL_LIVE_CHANNELS) allChannels.value
        else channelsByCategoryMap.value[overlaySelectedCategory.value.trim().lowercase()].orEmpty()
        val index = if (preferActive) list.indexOfFirst { it.id == activeChannel.value?.id }.coerceAtLeast(0) else 0
        scope.launch {
            // The val is not yet in scope inside its own initializer, so this call resolves to the
            // seven-parameter function of the same name, not to this lambda. That function
            // receives the page limit needed to reach the index.
            requestFocusOnChannelPanel(
                requiredPageLimitForIndex(index, list.size, 50), channelItemFocusRequesters, index, channelsListState,
                focus.channelPanel, focusManager, overlayChannelPageLimit
            )
        }
    }
    // Picks the selected category or the focused one; a name not found in the list falls back to
    // index 0.
    val requestFocusOnCategoryPanel: (Boolean) -> Unit = { onSelected ->
        val name = if (onSelected) overlaySelectedCategory.value else focusedCategoryName.value
        val index = categories.value.indexOf(name).coerceAtLeast(0)
        scope.launch {
            // As with the channel panel, this call resolves to the function of the same name, not
            // to the lambda being defined.
            requestFocusOnCategoryPanel(
                requiredPageLimitForIndex(index, categories.value.size, 60), categoriesListState, index,
                categoryItemFocusRequesters, focus.categoryPanel, overlayCategoryPageLimit
            )
        }
    }
    // Focus follows what fullscreen shows: the panels, the HUD, the error or the idle player.
    LaunchedEffect(isFullScreen.value, isDualPanelOpen.value, isTvPlayerHudVisible.value, playerError.value != null) {
        liveTvCategoryAndChannelFocusEffect(
            categories.value, categoriesListState, overlayCategoryChannels, channelsListState, channelItemFocusRequesters,
            focus.channelPanel, requestFocusOnCategoryPanel, focus.errorRetry, focus.hudPlayPause, focus.playerIdle,
            isFullScreen, isDualPanelOpen, isTvPlayerHudVisible, focusedPanel2ActionLabel, overlaySelectedCategory,
            activeChannel, focusedCategoryName, overlayCategoryPageLimit, overlayChannelPageLimit, playerError
        )
    }
    // The category and channel pagers restart when fullscreen or the panels toggle, or when their
    // list changes.
    LaunchedEffect(isFullScreen.value, isDualPanelOpen.value, categories.value) {
        liveTvCategoryPager(isFullScreen, isDualPanelOpen, categoriesListState, categories.value, overlayCategoryPageLimit)
    }
    LaunchedEffect(isFullScreen.value, isDualPanelOpen.value, overlayCategoryChannels) {
        liveTvChannelPager(isFullScreen, isDualPanelOpen, channelsListState, overlayCategoryChannels, overlayChannelPageLimit)
    }
    LaunchedEffect(overlayCategoryChannels) {
        liveTvOverlayChannelPageLimitEffect(overlayCategoryChannels, channelsListState, isFullScreen, isDualPanelOpen, activeChannel, overlayChannelPageLimit)
    }

    // Keyed on copies, so these sets are rebuilt only when the contents change.
    val favoriteIds = remember(favorites.toList()) { favorites.map { it.contentId }.toSet() }
    val playlistById = remember(playlists.toList()) { playlists.associateBy { it.id } }
    // A channel counts as a favourite if its own flag is set or its id is among the favourites.
    val isCurrentFav = activeChannel.value?.let { it.isFavorite || it.id in favoriteIds } == true
    // Built once with the lambdas from the first composition. Its state arguments are holders, so
    // it still reads current values.
    val onLiveTvKeyEvent = remember {
        LiveTvKeyEventHandler(
            handleBackAction, zapRelativeChannel, togglePlayPauseAction, isTvPlayerHudVisible, hudInteractionTick,
            showExitLiveTvDialog, isFullScreen, isDualPanelOpen, playerError
        )
    }

    // Shown only when the channel list is empty and nothing is loading or indexing. Clearing the
    // disk cache before bumping the counter makes the next load fetch from the network with
    // forceRefresh.
    val reloadChannelsButton: @Composable () -> Unit = {
        if (allChannels.value.isEmpty() && !isLoadingApiChannels.value && !isIndexingChannels.value) {
            LiveTvReloadChannelsButton {
                clearLiveChannelCache(context)
                channelsReload.intValue++
            }
        }
    }

    // Holders are passed where the content needs to write state back; plain values are snapshots
    // taken at this recomposition.
    LiveTvScreenContentInternal(
        handleBackAction = handleBackAction,
        onLiveTvKeyEvent = onLiveTvKeyEvent,
        isTvPlayerHudVisible = isTvPlayerHudVisible.value,
        showExitLiveTvDialogState = showExitLiveTvDialog,
        isFullScreenState = isFullScreen,
        isDualPanelOpenState = isDualPanelOpen,
        playerErrorState = playerError,
        activeEmbeds = activeEmbeds.value,
        pagedFilteredChannels = pagedFilteredChannels,
        mainChannelsListState = mainChannelsListState,
        favoriteIds = favoriteIds,
        playlistById = playlistById,
        onPlay = onPlayClick,
        onToggleFavorite = onToggleFavorite,
        showControlsState = showControls,
        playerIdleFocusRequester = focus.playerIdle,
        activeChannelState = activeChannel,
        liveVideoLayoutRef = liveVideoLayoutRef,
        isVlcReleased = isVlcReleased,
        vlcMediaPlayer = vlcMediaPlayer,
        voutCallbackRef = voutCallbackRef,
        latestScaleIndexState = latestScaleIndex,
        mainHandler = mainHandler,
        isSurfaceReadyState = isSurfaceReady,
        shouldPlayWhenReadyState = shouldPlayWhenReady,
        isPausedState = isPaused,
        isPlayingState = isPlaying,
        currentScaleIndex = currentScaleIndex.intValue,
        liveScaleBannerText = liveScaleBannerText.value,
        isLoadingStream = isLoadingStream.value,
        errorRetryFocusRequester = focus.errorRetry,
        errorBackFocusRequester = focus.errorBack,
        retryTriggerState = retryTrigger,
        selectedEmbedIndexState = selectedEmbedIndex,
        prefs = prefs,
        allChannels = allChannels.value,
        selectedCategoryState = selectedCategory,
        userHasExplicitlySelectedChannelState = userHasExplicitlySelectedChannel,
        filteredState = filtered,
        isSearchExpandedState = isSearchExpanded,
        searchQueryState = searchQuery,
        isCategorySheetOpenState = isCategorySheetOpen,
        isLoadingApiChannels = isLoadingApiChannels.value,
        isIndexingChannels = isIndexingChannels.value,
        mainPageLimitState = mainPageLimit,
        exitDialogYesFocusRequester = focus.exitYes,
        exitDialogVirtualBackFocusRequester = focus.exitVirtualBack,
        exitDialogNoFocusRequester = focus.exitNo,
        onFullScreenChange = onFullScreenChange,
        onExitLiveTv = onBackFromFullScreen,
        hudContent = {
            LiveTvPlayerOverlay(
                apiChannelsRevision.intValue, activeEmbeds.value, hudServerFocusRequesters, activeChannel, selectedEmbedIndex,
                playlistById, focus.hudPlayPause, hudInteractionTick, focus.hudGuide, focus.hudPrev, zapRelativeChannel,
                togglePlayPauseAction, focus.hudNext, focus.hudReload, focus.hudMute, focus.hudScale, focus.hudFav,
                onToggleFavorite, focus.hudExit, handleBackAction, isTvPlayerHudVisible, isDualPanelOpen, isPlaying,
                retryTrigger, isMuted, liveScaleModeNames, prefs, liveScaleModeIds, liveScaleModeLabels, liveVideoLayoutRef,
                vlcMediaPlayer, currentScaleIndex, liveScaleBannerText, isCurrentFav
            )(this)
        },
        dualPanelContent = {
            LiveTvPanelAnimatedContent(
                categories.value, pagedOverlayCategories, categoriesListState, focus.categoryPanel, apiChannelsRevision.intValue,
                overlaySelectedCategory, channelsListState, focus.channelPanel, activeEmbeds.value, selectedEmbedIndex,
                activeChannel, focus.panel2PlayPause, panel2ServerFocusRequesters, focusedPanel2ActionLabel,
                overlayCategoryChannels, isTvDevice, isDualPanelOpen, isFullScreen, focus.panel1Back, focus.panel2PrevCh,
                focus.panel2NextCh, focus.panel2Mute, focus.panel2Reload, focus.panel2Scale, focus.panel2Fav, isPlaying,
                isMuted, retryTrigger, currentScaleIndex, liveScaleModeIds, liveScaleModeNames, liveScaleModeLabels,
                liveVideoLayoutRef, vlcMediaPlayer, liveScaleBannerText, prefs, handleBackAction, requestFocusOnChannelPanel,
                requestFocusOnCategoryPanel, togglePlayPauseAction, zapRelativeChannel, playlistById, onToggleFavorite,
                isCurrentFav, categoryCountsMap.value, categoryItemFocusRequesters, allChannels, overlayCategoryPageLimit,
                focusedCategoryName, selectedCategory, pagedOverlayChannels, channelItemFocusRequesters,
                overlayChannelPageLimit, userHasExplicitlySelectedChannel, isPaused, lastFocusedChannelId, isTvDpadMode
            )
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) { reloadChannelsButton() }
        },
        topBarContent = { ChannelNameRow(activeChannel) },
        bottomBarContent = {
            LivePlayerControls(
                togglePlayPauseAction, isPlaying, retryTrigger, isMuted, currentScaleIndex, liveScaleModeNames, prefs,
                liveScaleModeIds, liveScaleModeLabels, liveVideoLayoutRef, vlcMediaPlayer, liveScaleBannerText, isFullScreen
            )
        },
        embedSelectorContent = { LiveTvEmbedRow(activeEmbeds.value, selectedEmbedIndex)() },
        searchBarContent = {
            LiveTvHeaderContent(selectedCategory, filtered, isSearchExpanded, searchQuery, isCategorySheetOpen)
            reloadChannelsButton()
        },
        categorySheetContent = {
            Column {
                // with makes the CategorySheetContent instance the receiver, so Content() is
                // called on it.
                with(CategorySheetContent(modalCategoriesListState, isCategorySheetOpen, pagedModalCategories, categories.value, categoryCountsMap.value, selectedCategory, allChannels)) {
                    Content()
                }
            }
        }
    )
}

/** The screen's focus targets, created once. */
internal class LiveTvFocusRequesters {
    /**
     * One instance is remembered for the screen, so each focus target keeps the same requester
     * across recompositions.
     */
    val playerIdle = FocusRequester()
    val errorRetry = FocusRequester()
    val errorBack = FocusRequester()
    val exitYes = FocusRequester()
    val exitNo = FocusRequester()
    val exitVirtualBack = FocusRequester()
    val hudPlayPause = FocusRequester()
    val hudGuide = FocusRequester()
    val hudPrev = FocusRequester()
    val hudNext = FocusRequester()
    val hudReload = FocusRequester()
    val hudMute = FocusRequester()
    val hudScale = FocusRequester()
    val hudFav = FocusRequester()
    val hudExit = FocusRequester()
    val categoryPanel = FocusRequester()
    val channelPanel = FocusRequester()
    val panel1Back = FocusRequester()
    val panel2PlayPause = FocusRequester()
    val panel2PrevCh = FocusRequester()
    val panel2NextCh = FocusRequester()
    val panel2Mute = FocusRequester()
    val panel2Reload = FocusRequester()
    val panel2Scale = FocusRequester()
    val panel2Fav = FocusRequester()
}

/** The channel [delta] places away from the active one, wrapping at both ends; the first without one. */
internal fun liveTvZapTarget(list: List<LiveChannel>, activeId: String?, delta: Int): LiveChannel? {
    // An empty list has no target.
    if (list.isEmpty()) return null
    val index = list.indexOfFirst { it.id == activeId }
    // A null or unknown active id falls back to the first channel.
    if (index < 0) return list.first()
    // floorMod wraps in both directions. Example: index 0 with delta -1 in a list of 4 gives 3,
    // and index 3 with delta +1 gives 0.
    return list[Math.floorMod(index + delta, list.size)]
}

/** The channels before and after the active one (wrapping), which zapping reaches next. */
internal fun liveTvNeighbours(list: List<LiveChannel>, activeId: String): Pair<LiveChannel?, LiveChannel?> {
    // With fewer than two channels, or an active id that is not in the list, there are no
    // neighbours. With exactly two channels, both neighbours are the same other channel.
    if (list.size < 2 || list.none { it.id == activeId }) return null to null
    return liveTvZapTarget(list, activeId, -1) to liveTvZapTarget(list, activeId, 1)
}
