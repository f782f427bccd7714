package com.dalrotix.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.TvContentFocusRegistry
import com.dalrotix.app.util.TvUiUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Moves focus to the top bar entry of the current tab (or Home); if that fails, switches back to Home.
 */
internal fun focusTvTopBarTab(
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    currentTab: MutableState<AppNavTab>,
    isTvTopBarFocused: MutableState<Boolean>,
    tabContentFocusTrigger: MutableIntState
) {
    // Compose's FocusRequester.requestFocus throws when the requester is not attached to a node;
    // the catch handles that case.
    try {
        val tabReq = tvTopBarFocusRequesters[readCurrentTab(currentTab)]
            ?: tvTopBarFocusRequesters[AppNavTab.HOME]
        tabReq?.requestFocus()
    } catch (e: Exception) {
        // When already on Home nothing is changed, so repeated failures there do not keep bumping
        // the trigger.
        if (readCurrentTab(currentTab) != AppNavTab.HOME) {
            writeTopBarFocused(isTvTopBarFocused, false)
            writeCurrentTab(currentTab, AppNavTab.HOME)
            // Bumping the counter, for example from 4 to 5, changes its value even if the tab was
            // already set, so anything observing it reruns.
            writeTabContentFocusTrigger(tabContentFocusTrigger, readTabContentFocusTrigger(tabContentFocusTrigger) + 1)
        }
    }
}

/**
 * Clears all four Home sub-page targets, then selects Home and always bumps the content focus
 * trigger, even when Home was already current.
 */
internal fun resetHomeStateAndFocus(
    homeBrandPageTarget: MutableState<Triple<CatalogGroup, String, String>?>,
    homeUserAddonPageTarget: MutableState<com.dalrotix.app.data.addon.UserAddonCatalogBundle?>,
    homeExploreTargetKey: MutableState<String?>,
    homeDynamicExploreState: MutableState<DynamicFeaturedState?>,
    isTvTopBarFocused: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>,
    tabContentFocusTrigger: MutableIntState
) {
    writeHomeBrandPageTarget(homeBrandPageTarget, null)
    writeHomeUserAddonPageTarget(homeUserAddonPageTarget, null)
    writeHomeExploreTargetKey(homeExploreTargetKey, null)
    writeHomeDynamicExploreState(homeDynamicExploreState, null)
    writeTopBarFocused(isTvTopBarFocused, false)
    writeCurrentTab(currentTab, AppNavTab.HOME)
    writeTabContentFocusTrigger(tabContentFocusTrigger, readTabContentFocusTrigger(tabContentFocusTrigger) + 1)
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
    // These guards repeat part of the installed check, so the function gives up on its own when
    // called from elsewhere.
    if (!readTvDpadMode(isTvDpadMode) || needed || readLiveTvFullScreen(isLiveTvFullScreen) || readShowAddPlaylistDialog(showAddPlaylistDialog)) {
        return false
    }

    // If the registry cannot place focus, the content fallback is skipped and only the search step
    // below can still succeed.
    if (inCategoryContentTab && !readShowSearchScreen(showSearchScreen)) {
        if (registry.requestFocusIntoContent(fromTabSwitch)) {
            return true
        }
    } else if (!hasActiveMedia && !readSeriesDetailOpen(isSeriesDetailOpen)) {
        // The fallback requester may not be attached yet. A throw falls through to the search step
        // instead of aborting.
        try {
            contentFallbackFocusRequester.requestFocus()
            return true
        } catch (e: Throwable) {
            // Ignore
        }
    }

    if (inSearchScreen) {
        try {
            // While the search screen is visible its own field takes focus; otherwise the top bar
            // entry for the tab, or Home's, is used.
            val fallbackReq: FocusRequester? = if (readShowSearchScreen(showSearchScreen)) {
                searchFocusRequester
            } else {
                tvTopBarFocusRequesters[readCurrentTab(currentTab)] ?: tvTopBarFocusRequesters[AppNavTab.HOME]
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
    // The check returns true whenever the focus-lost conditions hold, even if both recovery
    // attempts fail. The retry runs later and cannot change this result. Plain Boolean parameters
    // are captured when the check is installed, while the MutableState ones are read again on
    // every key press.
    TvUiUtils.setOnDpadKeyRecoveryCheck {
        if (readTvDpadMode(isTvDpadMode) && !readAnyTvFocusActive(anyTvFocusActive) && !needed &&
            !readLiveTvFullScreen(isLiveTvFullScreen) && !readShowAddPlaylistDialog(showAddPlaylistDialog) &&
            model.errorMessage == null && !hasActiveMedia && !readSeriesDetailOpen(isSeriesDetailOpen)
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
                    // Only one retry is made, and its result is discarded. If focus is still lost,
                    // recovery waits for the next key press.
                    withFrameNanos { }
                    // fromTabSwitch is left at its default of false here, matching the first
                    // attempt.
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
            true
        } else {
            false
        }
    }

    // Passing null removes the global check, so it no longer reads this composition's states after
    // disposal.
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
    // In touch mode the flag is left at its last value.
    if (readTvDpadMode(isTvDpadMode)) {
        writeAnyTvFocusActive(anyTvFocusActive, focusState.hasFocus)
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
    // Focus is allowed only when no movie is selected, nothing is playing and the paywall is
    // hidden. Any one of the three blocks it.
    focusProperties.canFocus = readSelectedMovieForDetails(selectedMovieForDetails) == null && readActivePlayingMedia(activePlayingMedia) == null && !readShowExpiredPaywall(showExpiredPaywallModal)
}

/**
 * Makes the background content unfocusable while the player or the expired paywall are shown.
 */
internal fun updatePlayerFocusability(
    activePlayingMedia: MutableState<PlayingMedia?>,
    showExpiredPaywallModal: MutableState<Boolean>,
    focusProperties: FocusProperties
) {
    // Same as the movie rule, but an open details screen does not block focus here.
    focusProperties.canFocus = readActivePlayingMedia(activePlayingMedia) == null && !readShowExpiredPaywall(showExpiredPaywallModal)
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
    model.recordPlaybackProgress(
        url = media.url,
        title = media.title,
        type = media.type,
        positionMs = positionMs,
        durationMs = durationMs,
        posterUrl = media.backdropUrl ?: media.posterUrl,
        categoryId = media.category,
        vodId = media.contentId,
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
    model.markAsWatched(
        url = media.url,
        vodId = media.contentId,
        title = media.title,
        type = media.type,
        posterUrl = media.backdropUrl ?: media.posterUrl,
        categoryId = media.category,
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
    // If either value is null nothing is played and playMedia is not called.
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
    writeActivePlayingMedia(activePlayingMedia, null)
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
