/*
 * Builds the Live TV screen: a video area that hosts a VLC video layout with loading and error
 * overlays, and, in windowed mode only, an embed selector, a search bar and the channel list or an
 * empty state, plus a category sheet and an exit dialog on top of everything. Almost all state is
 * owned by the caller and handed in as MutableState or MutableIntState holders, so the writes made
 * here go straight back to the owner. The AndroidView factory attaches the player's views and
 * registers a vout callback; surface readiness then releases any deferred playback flagged in
 * shouldPlayWhenReady, and onRelease removes that callback and detaches the views again. Every
 * path that touches the player first checks isVlcReleased, so nothing runs on a released player.
 */
package com.dalrotix.app.ui.screens

import android.content.SharedPreferences
import android.os.Handler
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import com.dalrotix.app.data.api.ReiEmbedOption
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.LiveChannel
import com.dalrotix.app.data.model.Playlist
import com.dalrotix.app.ui.theme.OrangePrimary
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout
import org.videolan.libvlc.util.VLCVideoLayout
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Takes state holders rather than plain values so that taps, list selection and the exit dialog
 * can change the caller's state directly. The composable slot parameters let the caller supply the
 * HUD, dual panel, bars, embed selector, search bar and category sheet, while this function only
 * decides where each one goes and when it is visible.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LiveTvScreenContentInternal(
    handleBackAction: () -> Unit,
    onLiveTvKeyEvent: (KeyEvent) -> Boolean,
    isTvPlayerHudVisible: Boolean,
    showExitLiveTvDialogState: MutableState<Boolean>,
    isFullScreenState: MutableState<Boolean>,
    isDualPanelOpenState: MutableState<Boolean>,
    playerErrorState: MutableState<String?>,
    activeEmbeds: List<ReiEmbedOption>,
    pagedFilteredChannels: List<LiveChannel>,
    mainChannelsListState: LazyListState,
    favoriteIds: Set<String>,
    playlistById: Map<String, Playlist>,
    onPlay: (String, String, ContentType) -> Unit,
    onToggleFavorite: (LiveChannel) -> Unit,
    showControlsState: MutableState<Boolean>,
    playerIdleFocusRequester: FocusRequester,
    activeChannelState: MutableState<LiveChannel?>,
    liveVideoLayoutRef: Array<VLCVideoLayout?>,
    isVlcReleased: AtomicBoolean,
    vlcMediaPlayer: MediaPlayer,
    voutCallbackRef: Array<IVLCVout.Callback?>,
    latestScaleIndexState: State<Int>,
    mainHandler: Handler,
    isSurfaceReadyState: MutableState<Boolean>,
    shouldPlayWhenReadyState: MutableState<Boolean>,
    isPausedState: MutableState<Boolean>,
    isPlayingState: MutableState<Boolean>,
    currentScaleIndex: Int,
    liveScaleBannerText: String?,
    isLoadingStream: Boolean,
    errorRetryFocusRequester: FocusRequester,
    errorBackFocusRequester: FocusRequester,
    retryTriggerState: MutableIntState,
    selectedEmbedIndexState: MutableIntState,
    prefs: SharedPreferences,
    allChannels: List<LiveChannel>,
    selectedCategoryState: MutableState<String>,
    userHasExplicitlySelectedChannelState: MutableState<Boolean>,
    filteredState: State<List<LiveChannel>>,
    isSearchExpandedState: MutableState<Boolean>,
    searchQueryState: MutableState<String>,
    isCategorySheetOpenState: MutableState<Boolean>,
    isLoadingApiChannels: Boolean,
    isIndexingChannels: Boolean,
    mainPageLimitState: MutableIntState,
    exitDialogYesFocusRequester: FocusRequester,
    exitDialogVirtualBackFocusRequester: FocusRequester,
    exitDialogNoFocusRequester: FocusRequester,
    onFullScreenChange: (Boolean) -> Unit,
    onExitLiveTv: () -> Unit,
    hudContent: @Composable
    AnimatedVisibilityScope.() -> Unit,
    dualPanelContent: @Composable
    AnimatedVisibilityScope.() -> Unit,
    topBarContent: @Composable
    AnimatedVisibilityScope.() -> Unit,
    bottomBarContent: @Composable
    AnimatedVisibilityScope.() -> Unit,
    embedSelectorContent: @Composable
    () -> Unit,
    searchBarContent: @Composable
    () -> Unit,
    categorySheetContent: @Composable
    () -> Unit
) {
    // Delegated locals: reading one subscribes this composition to the holder, and assigning one
    // writes through to the caller's state object.
    var showExitLiveTvDialog by showExitLiveTvDialogState
    var isFullScreen by isFullScreenState
    var isDualPanelOpen by isDualPanelOpenState
    var playerError by playerErrorState
    var showControls by showControlsState
    var activeChannel by activeChannelState
    // A local delegated val is read through its State on every access, so the layout listener and
    // the vout callback, which run long after this pass, see the current scale index rather than
    // the value at factory time; the update block uses the plain currentScaleIndex parameter
    // instead.
    val latestScaleIndex by latestScaleIndexState
    var isSurfaceReady by isSurfaceReadyState
    var shouldPlayWhenReady by shouldPlayWhenReadyState
    var isPaused by isPausedState
    var isPlaying by isPlayingState
    var retryTrigger by retryTriggerState
    var selectedEmbedIndex by selectedEmbedIndexState
    var selectedCategory by selectedCategoryState
    var userHasExplicitlySelectedChannel by userHasExplicitlySelectedChannelState
    val filtered by filteredState
    var isSearchExpanded by isSearchExpandedState
    var searchQuery by searchQueryState
    var isCategorySheetOpen by isCategorySheetOpenState
    var mainPageLimit by mainPageLimitState

    // onPreviewKeyEvent runs the caller's key handler on the way down from the root, before any
    // focused child sees the key, and a true result consumes the event.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF090A0F)).onPreviewKeyEvent(onLiveTvKeyEvent)) {
        // Status bar padding is applied only in windowed mode; in full screen the column draws
        // under the status bar.
        Column(modifier = if (!isFullScreen) Modifier.fillMaxSize().statusBarsPadding() else Modifier.fillMaxSize()) {
            // Full screen fills the screen, windowed mode uses a 16:9 box at full width, and
            // clipToBounds keeps the video surface inside it. canFocus = false keeps D-pad focus
            // off the video area. A tap toggles the dual panel in full screen and the top and
            // bottom bars otherwise.
            Box(modifier = (if (isFullScreen) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f)).clipToBounds().background(Color.Black).focusProperties { canFocus = false }.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { if (isFullScreen) isDualPanelOpen = !isDualPanelOpen else showControls = !showControls }), contentAlignment = Alignment.Center) {
                if (activeChannel != null) {
                    // These remembered values start at -1, and view sizes are never negative, so
                    // the first update pass always applies the window size and scale. They sit
                    // inside the active-channel branch, so they reset whenever no channel is
                    // active and a new one is chosen.
                    var lastAppliedScaleIdx by remember { mutableIntStateOf(-1) }
                    var lastAppliedWidth by remember { mutableIntStateOf(-1) }
                    var lastAppliedHeight by remember { mutableIntStateOf(-1) }
                    // The factory runs once for each new view and publishes it through
                    // liveVideoLayoutRef[0] for other code. onRelease clears that reference,
                    // unregisters the stored vout callback and detaches the views if they are
                    // still attached, which undoes this setup.
                    AndroidView(factory = { ctx ->
                        val layout = VLCVideoLayout(ctx)
                        liveVideoLayoutRef[0] = layout
                        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        if (!isVlcReleased.get()) {
                            // Keep the VLC window size and scale mode in step with the view's real size
                            layout.addOnLayoutChangeListener { _, l, t, r, b, oldL, oldT, oldR, oldB ->
                                if (isVlcReleased.get()) return@addOnLayoutChangeListener
                                // The listener gets old and new bounds, so width and height come
                                // from the differences; for example l = 0 and r = 1920 gives w =
                                // 1920.
                                val w = r - l
                                val h = b - t
                                // Nothing is applied for a zero size or for a relayout that keeps
                                // the same size. A change from 1920x1080 to 1080x1920 passes this
                                // test and updates both the window size and the scale mode.
                                if (w > 0 && h > 0 && (w != oldR - oldL || h != oldB - oldT)) {
                                    // The window size is set only while the views are attached,
                                    // and any failure is swallowed so a layout pass never throws.
                                    try { if (vlcMediaPlayer.vlcVout.areViewsAttached()) vlcMediaPlayer.vlcVout.setWindowSize(w, h) } catch (_: Throwable) {}
                                    applyVlcScaleMode(vlcMediaPlayer, latestScaleIndex, w, h)
                                }
                            }
                            val vout = vlcMediaPlayer.vlcVout
                            // Both callbacks post to mainHandler, so the state writes and player
                            // calls run on that handler's thread whatever thread the callback
                            // arrives on, and the posted work checks the release flag again
                            // because it runs later.
                            val cb = object : IVLCVout.Callback {
                                override fun onSurfacesCreated(vlcVout: IVLCVout) {
                                    mainHandler.post {
                                        if (isVlcReleased.get()) return@post
                                        isSurfaceReady = true
                                        applyVlcScaleMode(vlcMediaPlayer, latestScaleIndex, layout.width, layout.height)
                                        // Plays a start that was asked for before a surface
                                        // existed. The flag is cleared before play() so that a
                                        // later surface recreation does not start it again, and a
                                        // user pause or a missing media blocks playback.
                                        if (shouldPlayWhenReady && !isPaused && vlcMediaPlayer.media != null) {
                                            shouldPlayWhenReady = false
                                            try { vlcMediaPlayer.play(); isPlaying = true } catch (_: Throwable) {}
                                        }
                                    }
                                }

                                // Marks the surface as gone so that code reading isSurfaceReady
                                // knows a play request has to wait for the next onSurfacesCreated.
                                override fun onSurfacesDestroyed(vlcVout: IVLCVout) {
                                    mainHandler.post { isSurfaceReady = false }
                                }
                            }
                            // Removes any callback left by an earlier view before storing and
                            // adding the new one, so only one of these callbacks stays registered
                            // and onRelease can find it in voutCallbackRef[0].
                            voutCallbackRef[0]?.let { try { vout.removeCallback(it) } catch (_: Throwable) {} }
                            voutCallbackRef[0] = cb
                            try { vout.addCallback(cb) } catch (_: Throwable) {}
                            // Attaches the player to this layout only if no views are attached
                            // yet, so an existing attachment is not replaced.
                            try { if (!vout.areViewsAttached()) vlcMediaPlayer.attachViews(layout, null, true, false) } catch (_: Throwable) {}
                            // Before the first layout pass the width and height are usually 0; the
                            // layout listener and the update block apply the scale again once a
                            // real size exists.
                            applyVlcScaleMode(vlcMediaPlayer, latestScaleIndex, layout.width, layout.height)
                            // If the view is created while media is already loaded, is not playing
                            // and was not paused by the user, video is turned on and playback
                            // resumes at once instead of waiting for a surface callback.
                            if (vlcMediaPlayer.media != null && !vlcMediaPlayer.isPlaying && !isPaused) {
                                try { vlcMediaPlayer.setVideoTrackEnabled(true); vlcMediaPlayer.play(); isPlaying = true } catch (_: Throwable) {}
                            }
                        }
                        layout
                    }, modifier = Modifier.fillMaxSize(), onRelease = { liveVideoLayoutRef[0] = null; try { voutCallbackRef[0]?.let { vlcMediaPlayer.vlcVout.removeCallback(it) }; voutCallbackRef[0] = null } catch (_: Throwable) {}; try { if (vlcMediaPlayer.vlcVout.areViewsAttached()) vlcMediaPlayer.detachViews() } catch (_: Throwable) {} }, update = { view ->
                        liveVideoLayoutRef[0] = view
                        if (!isVlcReleased.get()) {
                            // Read on every update pass; both are 0 until the view has been laid
                            // out.
                            val vw = view.width
                            val vh = view.height
                            // Reapply only when the scale mode or the view size changed
                            if (lastAppliedScaleIdx != currentScaleIndex || lastAppliedWidth != vw || lastAppliedHeight != vh) {
                                // The new values are recorded before the size check, so a pass at
                                // 0x0 is not repeated until the scale or the size changes; later
                                // real sizes also reach the player through the layout listener.
                                lastAppliedScaleIdx = currentScaleIndex
                                lastAppliedWidth = vw
                                lastAppliedHeight = vh
                                // setWindowSize is skipped for a zero size, while the scale mode
                                // is still applied with whatever size was read.
                                if (vw > 0 && vh > 0) {
                                    try { if (vlcMediaPlayer.vlcVout.areViewsAttached()) vlcMediaPlayer.vlcVout.setWindowSize(vw, vh) } catch (_: Throwable) {}
                                }
                                applyVlcScaleMode(vlcMediaPlayer, currentScaleIndex, vw, vh)
                            }
                        }
                    })
                    // The scale banner appears only while the caller provides text, with zIndex 25
                    // so it stays above the video and the overlays drawn after it.
                    if (liveScaleBannerText != null) {
                        Surface(modifier = Modifier.align(Alignment.TopCenter).padding(top = 18.dp).zIndex(25f), shape = RoundedCornerShape(999.dp), color = Color.Black.copy(alpha = 0.85f), border = BorderStroke(1.dp, OrangePrimary.copy(alpha = 0.55f))) { Text(text = liveScaleBannerText ?: "", color = OrangePrimary, fontSize = 11.5.sp, fontWeight = FontWeight.Bold) }
                    }
                } else {
                    // Placeholder icon and hint shown in the video area while no channel is
                    // selected.
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Icon(Icons.Default.Tv, null, modifier = Modifier.size(42.dp), tint = Color(0xFF4B5563))
                        Text(text = "Selecione um canal para assistir", color = Color(0xFF9CA3AF), fontSize = 12.5.sp)
                    }
                }

                // The loading overlay requires playerError to be null, so an error always replaces
                // the spinner rather than stacking with it.
                if (isLoadingStream && playerError == null && activeChannel != null) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            CircularProgressIndicator(modifier = Modifier.size(if (isFullScreen) 38.dp else 28.dp), color = OrangePrimary, strokeWidth = 3.dp)
                            Text(text = "Conectando ao canal...", color = Color.White.copy(alpha = 0.9f), fontSize = if (isFullScreen) 13.sp else 11.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }

                // The error overlay covers the video at 0.88 alpha and shows the message, the
                // channel's source and two buttons. When playerError is null the `?:` fallback
                // text is never used, because the overlay only shows for a non-null error.
                if (playerError != null && activeChannel != null) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.88f)).padding(16.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            Icon(Icons.Default.Warning, null, modifier = Modifier.size(if (isFullScreen) 36.dp else 26.dp), tint = Color(0xFFFF5252))
                            Text(text = playerError ?: "Falha ao abrir canal", color = Color.White, fontSize = if (isFullScreen) 14.sp else 11.5.sp, fontWeight = FontWeight.SemiBold)
                            // resolveLiveChannelSource returns a label and a colour; the colour
                            // fills the 6 dp dot in front of the source label.
                            activeChannel?.let { ch -> val (label, color) = resolveLiveChannelSource(ch, playlistById); Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(5.dp)) { Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(color)); Text(text = "Fonte: $label", color = Color(0xFF9CA3AF), fontSize = 11.sp, fontWeight = FontWeight.Medium) } }
                            // Retry only increments retryTrigger; reopening the stream is left to
                            // whatever code observes retryTriggerState.
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                // Cancel on up, down and left keeps D-pad focus on this pair of
                                // buttons; right moves to the back button, and the back button's
                                // left returns here, so focus only switches between the two.
                                Button(onClick = { retryTrigger += 1 }, modifier = Modifier.height(36.dp).focusRequester(errorRetryFocusRequester).focusProperties { left = FocusRequester.Cancel; up = FocusRequester.Cancel; down = FocusRequester.Cancel; right = errorBackFocusRequester }.liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.06f, 2.dp, Color.White), shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) { Text("Tentar novamente", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                                OutlinedButton(onClick = { handleBackAction() }, modifier = Modifier.height(36.dp).focusRequester(errorBackFocusRequester).focusProperties { left = errorRetryFocusRequester; up = FocusRequester.Cancel; down = FocusRequester.Cancel; right = FocusRequester.Cancel }.liveTvDpadFocusable(RoundedCornerShape(8.dp), 1.06f, 2.dp, OrangePrimary), shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White), border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f)), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)) { Text("Voltar", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                            }
                        }
                    }
                }

                // In full screen the HUD and the dual panel take the place of the windowed top and
                // bottom bars.
                if (isFullScreen) {
                    // A 1 dp focusable anchor that playerIdleFocusRequester can target, so key
                    // events still have a focused node when no HUD, panel or error overlay is
                    // shown.
                    if (!isDualPanelOpen && !isTvPlayerHudVisible && playerError == null) Box(modifier = Modifier.size(1.dp).align(Alignment.TopStart).focusRequester(playerIdleFocusRequester).focusable())
                    // The HUD needs the dual panel to be closed and no error, so the HUD and the
                    // panel are never visible together. The panel slides in from a quarter of its
                    // width to the left: at 1920 px it starts at -480 px.
                    LivePlayerAnimatedVisibility(visible = !isDualPanelOpen && isTvPlayerHudVisible && playerError == null && activeChannel != null, modifier = Modifier.fillMaxSize(), enter = fadeIn(tween(160)), exit = fadeOut(tween(140))) { hudContent() }
                    LivePlayerAnimatedVisibility(visible = isDualPanelOpen, modifier = Modifier.fillMaxSize(), enter = fadeIn(tween(180)) + slideInHorizontally(tween(200)) { -it / 4 }, exit = fadeOut(tween(150)) + slideOutHorizontally(tween(180)) { -it / 4 }) { dualPanelContent() }
                } else {
                    // In windowed mode the bars appear only for an active channel, and they stay
                    // visible whenever playback is not running, whatever the tap toggle says.
                    if (activeChannel != null) {
                        LivePlayerAnimatedVisibility(visible = showControls || !isPlaying, modifier = Modifier.align(Alignment.TopStart)) { topBarContent() }
                        LivePlayerAnimatedVisibility(visible = showControls || !isPlaying, modifier = Modifier.align(Alignment.BottomCenter)) { bottomBarContent() }
                    }
                }
            }

            // Everything below the player exists only in windowed mode; in full screen the video
            // box fills the column alone.
            if (!isFullScreen) {
                if (activeEmbeds.isNotEmpty()) {
                    Surface(modifier = Modifier.fillMaxWidth(), color = Color(0xFF10131E)) { embedSelectorContent() }
                }
                HorizontalDivider(thickness = 1.dp, color = Color(0xFF1E2233))
                Surface(modifier = Modifier.fillMaxWidth(), color = Color(0xFF0D0F17)) { searchBarContent() }

                // The branches are checked in order. The spinner shows only while loading with no
                // channels at all, so a reload that already has channels keeps the list. An empty
                // list with no load running shows the no-channels message, and an empty filter
                // result shows the no-match view.
                if ((isLoadingApiChannels || isIndexingChannels) && allChannels.isEmpty()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) { CircularProgressIndicator(modifier = Modifier.size(34.dp), color = OrangePrimary, strokeWidth = 3.dp); Text(text = "Carregando Canais ao Vivo & Guia EPG...", color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold) } }
                } else if (allChannels.isEmpty()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) { Icon(Icons.Default.Tv, null, modifier = Modifier.size(46.dp), tint = Color(0xFF4B5563)); Text(text = "Nenhum canal disponível na lista", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold); Text("Verifique sua conexão com a internet para carregar os canais ao vivo.", color = Color(0xFF9CA3AF), fontSize = 11.5.sp, textAlign = TextAlign.Center) } }
                } else if (filtered.isEmpty()) {
                    Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) { Icon(Icons.Default.SearchOff, null, modifier = Modifier.size(42.dp), tint = Color(0xFF4B5563)); Text(text = "Nenhum canal encontrado", color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold); Text(text = if (searchQuery.isNotBlank()) "Nenhum resultado para \"$searchQuery\"." else "Nenhum canal nesta categoria.", color = Color(0xFF9CA3AF), fontSize = 11.5.sp); Button(onClick = { searchQuery = ""; isSearchExpanded = false; selectedCategory = "Todos os canais" }, modifier = Modifier.height(34.dp), shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary), contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)) { Text("Limpar busca", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color.White) } } }
                } else {
                    // The list gets the paged slice and also the full filtered count. The
                    // load-more callback raises mainPageLimit by 50 but never past the total: a
                    // limit of 100 with 120 matches becomes 120, and later calls do nothing
                    // because the limit is no longer below the total.
                    VirtualizedLiveChannelsLazyList(
                        pagedFilteredChannels,
                        filtered.size,
                        mainChannelsListState,
                        activeChannel?.id,
                        favoriteIds,
                        playlistById,
                        {
                            // Grow the visible page by 50 channels, capped at the filtered total
                            if (mainPageLimit < filtered.size) mainPageLimit = (mainPageLimit + 50).coerceAtMost(filtered.size)
                        },
                        onPlay,
                        { selectedCh: LiveChannel ->
                            userHasExplicitlySelectedChannel = true
                            // Choosing the channel that is already active only enters full screen.
                            // Choosing another one clears the pause and any error, resets the
                            // embed choice to the first option, switches the active channel and
                            // saves its id under last_live_channel_id; apply() writes the
                            // preference asynchronously.
                            if (activeChannel?.id == selectedCh.id) {
                                isFullScreen = true
                            } else {
                                isPaused = false
                                playerError = null
                                selectedEmbedIndex = 0
                                activeChannel = selectedCh
                                prefs.edit().putString("last_live_channel_id", selectedCh.id).apply()
                            }
                        },
                        onToggleFavorite,
                        Modifier.fillMaxWidth().weight(1f)
                    )
                }
            }
        }
        // The sheet is shown only in windowed mode. Entering full screen hides it but leaves
        // isCategorySheetOpen true, so it comes back when full screen ends unless it was
        // dismissed.
        if (isCategorySheetOpen && !isFullScreen) {
            ModalBottomSheet(onDismissRequest = { isCategorySheetOpen = false }, shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp), containerColor = Color(0xFF10131F), contentColor = Color.White, scrimColor = Color.Black.copy(alpha = 0.65f)) { categorySheetContent() }
        }
        // LaunchedEffect(Unit) runs each time the dialog enters composition and moves focus to the
        // confirm button. The empty clickable on the scrim takes taps so they never reach the
        // screen underneath.
        if (showExitLiveTvDialog) {
            LaunchedEffect(Unit) { exitDialogYesFocusRequester.requestFocus() }
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.78f)).clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})) {
                Row(modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // A circular back button at the top left that calls handleBackAction, with the
                    // hint text next to it. Its only D-pad exit is down, which leads to the
                    // confirm button.
                    Surface(modifier = Modifier.size(40.dp).focusRequester(exitDialogVirtualBackFocusRequester).focusProperties { up = FocusRequester.Cancel; left = FocusRequester.Cancel; right = FocusRequester.Cancel; down = exitDialogYesFocusRequester }.liveTvDpadFocusable(CircleShape, 1.08f).clickable { handleBackAction() }, shape = CircleShape, color = Color.White.copy(alpha = 0.16f), border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f))) { Icon(Icons.Default.ArrowBack, contentDescription = null, tint = Color.White, modifier = Modifier.padding(10.dp)) }
                    Text("Clique novamente em Voltar para sair", color = Color.White.copy(alpha = 0.75f), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
                Surface(shape = RoundedCornerShape(18.dp), color = Color(0xFF141824), tonalElevation = 12.dp, border = BorderStroke(1.2.dp, OrangePrimary.copy(alpha = 0.45f)), modifier = Modifier.align(Alignment.Center).widthIn(min = 300.dp, max = 420.dp).padding(horizontal = 24.dp)) {
                    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Confirming hides the dialog, closes the dual panel and leaves full
                        // screen through onFullScreenChange(false) before onExitLiveTv runs, so
                        // the screen state is reset first. Left and right both go to the cancel
                        // button, and up goes to the virtual back button.
                        Button(onClick = { showExitLiveTvDialog = false; isDualPanelOpen = false; onFullScreenChange(false); onExitLiveTv() }, modifier = Modifier.focusRequester(exitDialogYesFocusRequester).focusProperties { up = exitDialogVirtualBackFocusRequester; right = exitDialogNoFocusRequester; left = exitDialogNoFocusRequester }.liveTvDpadFocusable(RoundedCornerShape(12.dp), 1.04f, 2.dp, Color.White).height(42.dp).fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = OrangePrimary)) { Text("Sim, sair do Live TV", fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                        // Cancel only hides the dialog. Left and right both return to the confirm
                        // button, so horizontal D-pad presses switch between the two choices.
                        OutlinedButton(onClick = { showExitLiveTvDialog = false }, modifier = Modifier.focusRequester(exitDialogNoFocusRequester).focusProperties { left = exitDialogYesFocusRequester; right = exitDialogYesFocusRequester }.liveTvDpadFocusable(RoundedCornerShape(12.dp), 1.04f, 2.dp, OrangePrimary).height(42.dp).fillMaxWidth(), shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, Color.White.copy(alpha = 0.3f))) { Text("Não, continuar aqui", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                    }
                }
            }
        }
    }
}
