/*
 * Moves initial D-pad focus onto the hero banner when a screen opens, unless an overlay is
 * showing, the sidebar holds focus or the user has already moved through the content. It first
 * scrolls the outer vertical list back to the top. It then retries focus requests frame by frame
 * and sets the registry's hasAssignedInitialFocus once the banner reports that it holds focus.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.delay

internal suspend fun heroBannerFocusEffect(
    isOverlayActive: Boolean,
    contentFocusRegistry: TvContentFocusRegistry?,
    effectiveHeroRequester: FocusRequester,
    isDpadMode: MutableState<Boolean>,
    isBannerFocused: MutableState<Boolean>
) {
    if (!isDpadMode.value || isOverlayActive) return
    val registry = contentFocusRegistry ?: return
    if (registry.userHasNavigatedContent ||
        registry.isSidebarFocused) return
    try {
        registry.outerVerticalListState?.let { outer ->
            if (outer.firstVisibleItemIndex > 0 || outer.firstVisibleItemScrollOffset > 0) {
                outer.scrollToItem(0, 0)
            }
        }
    } catch (_: Throwable) {}
    // Keep requesting focus on the hero banner for a few frames until it actually holds it.
    for (attempt in 0 until 12) {
        withFrameNanos { }
        if (isBannerFocused.value) { registry.hasAssignedInitialFocus = true; return }
        if (isOverlayActive) return
        if (registry.userHasNavigatedContent || registry.isSidebarFocused) return
        // The registry's top hero requester is preferred; the passed-in requester is used only
        // when the registry has none.
        val heroReq = registry.topHeroRequester ?: effectiveHeroRequester
        // requestFocus can throw while the requester is not yet attached to a node, so failures
        // are swallowed and the next attempt retries.
        runCatching { heroReq.requestFocus() }
        // Waiting a frame lets the focus change reach isBannerFocused before it is checked.
        withFrameNanos { }
        if (isBannerFocused.value) { registry.hasAssignedInitialFocus = true; return }
        delay(40)
    }
}
