/*
 * Each time it runs, this code decides whether to move D-pad focus into a tab's content after a
 * tab switch or an explicit content request. It first records the current tab and consumes any
 * pending trigger. It then stops while D-pad mode is off or an overlay, full-screen live TV,
 * search, a subpage or series detail is showing. Non-carousel screens get one delayed request on
 * an entry requester, and carousel screens go through the registry's retrying request. Both paths
 * fall back to the top bar requester for the current tab, or for HOME.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.delay

/**
 * Foca o conteúdo ao voltar pra uma aba ou quando o foco no conteúdo é solicitado.
 * Também garante foco no conteúdo ao entrar em abas com carrossel.
 */
internal suspend fun tabFocusEffect(
    isForegroundOverlayActive: Boolean,
    isSubpageOpen: Boolean,
    isCarouselRootScreen: Boolean,
    contentFocusRegistry: TvContentFocusRegistry,
    showTvTopBar: Boolean,
    tvTopBarFocusRequesters: Map<AppNavTab, FocusRequester>,
    nonCarouselEntryFocusRequester: FocusRequester,
    previousNavTabState: MutableState<AppNavTab?>,
    currentTabState: MutableState<AppNavTab>,
    tabContentFocusTriggerState: MutableIntState,
    lastHandledTabFocusTriggerState: MutableIntState,
    isTvDpadModeState: MutableState<Boolean>,
    isLiveTvFullScreenState: MutableState<Boolean>,
    showSearchScreenState: MutableState<Boolean>,
    isSeriesDetailOpenState: MutableState<Boolean>,
    isTvTopBarFocusedState: MutableState<Boolean>,
) {
    val prev = previousNavTabState.value
    val curr = currentTabState.value
    val tabChanged = prev != curr
    // This update happens before any early return. A tab change seen while focus is blocked is
    // therefore consumed and will not restore focus later.
    previousNavTabState.value = currentTabState.value

    val contentRequested =
        tabContentFocusTriggerState.intValue != lastHandledTabFocusTriggerState.intValue
    // For example, a trigger of 3 with a last handled value of 2 counts as a request and stores 3.
    // A later run without a new bump then sees no request.
    if (contentRequested) {
        lastHandledTabFocusTriggerState.intValue = tabContentFocusTriggerState.intValue
    }

    val blockFocusRestore =
        !isTvDpadModeState.value ||
            isForegroundOverlayActive ||
            isLiveTvFullScreenState.value ||
            showSearchScreenState.value ||
            isSubpageOpen ||
            isSeriesDetailOpenState.value

    if (blockFocusRestore || (!tabChanged && !contentRequested)) return

    if (!isCarouselRootScreen) {
        // On a non-carousel screen, the LIVE tab never has its focus moved here.
        if (currentTabState.value == AppNavTab.LIVE) return
        withFrameNanos { }
        delay(45L)
        runCatching { nonCarouselEntryFocusRequester.requestFocus() }
            .onFailure {
                if (showTvTopBar) {
                    runCatching {
                        (tvTopBarFocusRequesters[currentTabState.value]
                            ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
                    }
                }
            }
        return
    }

    if (isTvTopBarFocusedState.value && !contentRequested) return

    val focused = contentFocusRegistry.requestFocusIntoContentWithRetry(false, 16, 45L)
    if (!focused && showTvTopBar) {
        runCatching {
            (tvTopBarFocusRequesters[currentTabState.value]
                ?: tvTopBarFocusRequesters[AppNavTab.HOME])?.requestFocus()
        }
    }
}
