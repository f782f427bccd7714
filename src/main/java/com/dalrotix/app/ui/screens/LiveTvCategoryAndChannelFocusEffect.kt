/*
 * Moves keyboard focus to the right control when the live TV player's fullscreen or dual-panel
 * state changes, and does nothing when the player is not fullscreen. With the dual panel open, it
 * settles which category is selected and grows the category and channel page limits until the
 * target rows exist. It then waits a frame, scrolls each list to its target, and after a short
 * delay focuses the active channel's row. In plain fullscreen it focuses the error retry control,
 * the HUD play/pause control, or the idle player target, in that order of preference. All state
 * comes in as shared Compose state holders, so every write here is seen by the caller's
 * composition.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.LiveChannel

import kotlinx.coroutines.delay

internal suspend fun liveTvCategoryAndChannelFocusEffect(
    categories: List<String>,
    categoriesListState: LazyListState,
    overlayCategoryChannels: List<LiveChannel>,
    channelsListState: LazyListState,
    channelItemFocusRequesters: HashMap<Int, FocusRequester>,
    channelPanelFocusRequester: FocusRequester,
    requestFocusOnCategoryPanel: (Boolean) -> Unit,
    errorRetryFocusRequester: FocusRequester,
    hudPlayPauseFocusRequester: FocusRequester,
    playerIdleFocusRequester: FocusRequester,
    isFullScreen: MutableState<Boolean>,
    isDualPanelOpen: MutableState<Boolean>,
    isTvPlayerHudVisible: MutableState<Boolean>,
    focusedPanel2ActionLabel: MutableState<String?>,
    overlaySelectedCategory: MutableState<String>,
    activeChannel: MutableState<LiveChannel?>,
    focusedCategoryName: MutableState<String>,
    overlayCategoryPageLimit: MutableIntState,
    overlayChannelPageLimit: MutableIntState,
    playerError: MutableState<String?>
) {
    // Dual-panel branch: the HUD is hidden and any focused panel-2 action is cleared, so the
    // overlay owns focus.
    if (isFullScreen.value && isDualPanelOpen.value) {
        isTvPlayerHudVisible.value = false
        focusedPanel2ActionLabel.value = null
        // A selection that is no longer among the categories is replaced by the active channel's
        // trimmed category if that is listed; otherwise the fixed fallback label is used.
        if (overlaySelectedCategory.value !in categories) {
            val liveCat = activeChannel.value?.category?.trim().orEmpty()
            overlaySelectedCategory.value =
                if (liveCat.isBlank() || liveCat !in categories) "Todos os canais" else liveCat
        }
        focusedCategoryName.value = overlaySelectedCategory.value
        // If the fallback label is not among the categories, indexOf gives -1, which is clamped to
        // 0 so the first row is targeted.
        val catIndex = categories.indexOf(overlaySelectedCategory.value).coerceAtLeast(0)
        val requiredCategoryPageLimit =
            requiredPageLimitForIndex(catIndex, categories.size, 60)
        // The limit here only grows, never shrinks, so rows the user has already paged in stay
        // loaded.
        if (overlayCategoryPageLimit.intValue < requiredCategoryPageLimit) {
            overlayCategoryPageLimit.intValue = requiredCategoryPageLimit
            // Wait one frame so the enlarged page is laid out before scrolling
            withFrameNanos { }
        }
        // Scrolling only when the row is off screen keeps a list that already shows the target
        // from jumping.
        val isCatVisible =
            categoriesListState.layoutInfo.visibleItemsInfo.any { it.index == catIndex }
        if (!isCatVisible) {
            try {
                categoriesListState.scrollToItem(catIndex)
            } catch (e: Exception) {
            }
        }

        // If the active channel is null or not in this category, indexOfFirst gives -1 and row 0
        // is used.
        val activeIndex =
            overlayCategoryChannels.indexOfFirst { it.id == activeChannel.value?.id }.takeIf { it >= 0 }
                ?: 0
        if (overlayCategoryChannels.isNotEmpty()) {
            val requiredChannelPageLimit =
                requiredPageLimitForIndex(activeIndex, overlayCategoryChannels.size, 50)
            if (overlayChannelPageLimit.intValue < requiredChannelPageLimit) {
                overlayChannelPageLimit.intValue = requiredChannelPageLimit
                withFrameNanos { }
            }
            val isChannelVisible =
                channelsListState.layoutInfo.visibleItemsInfo.any { it.index == activeIndex }
            if (!isChannelVisible) {
                try {
                    channelsListState.scrollToItem(activeIndex)
                } catch (e: Exception) {
                }
            }
        }

        // Lets the scroll settle before a row's requester is looked up.
        delay(50)
        if (overlayCategoryChannels.isNotEmpty()) {
            // The requester map is keyed by row index; the fallbacks are the active row, then the
            // first visible row, then the whole channel panel.
            val requester =
                channelItemFocusRequesters[activeIndex]
                    ?: channelItemFocusRequesters[channelsListState.firstVisibleItemIndex]
                    ?: channelPanelFocusRequester
            try {
                requester.requestFocus()
            } catch (e: Exception) {
            }
        } else {
            // With no channels in the category, focus goes to the category panel instead.
            requestFocusOnCategoryPanel(false)
        }
    } else if (isFullScreen.value && !isDualPanelOpen.value) {
        // Plain fullscreen: a short wait before focusing a player control.
        delay(45)
        if (playerError.value != null) {
            try {
                errorRetryFocusRequester.requestFocus()
            } catch (e: Exception) {
            }
        } else {
            // HUD visibility decides between the play/pause control and the idle target.
            val revealHud = isTvPlayerHudVisible.value
            try {
                if (revealHud) {
                    hudPlayPauseFocusRequester.requestFocus()
                } else {
                    playerIdleFocusRequester.requestFocus()
                }
            } catch (e: Exception) {
            }
        }
    }
}
