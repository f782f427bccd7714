package com.dalrotix.app.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.layout.LayoutCoordinates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Démarre la boucle RAF et déplace le focus vers le héros (une passe par frame). */
internal suspend fun CoroutineScope.focusTopHero(
    registry: TvContentFocusRegistry,
    vList: LazyListState
) {
    // The scroll runs alongside this loop, which waits one frame per pass so layout can settle
    // before each check.
    val anim = launch { TvContentFocusRegistryHandleVerticalNavigation3ScrollRunner1(vList) }
    var done = false
    var frames = 0
    while (true) {
        withFrameNanos { }
        val r = registry.topHeroRequester
        val coords: LayoutCoordinates? = r?.let { requester ->
            try {
                registry.entries[requester]?.coordsProvider?.invoke()
                    ?.takeIf { it.isAttached }
            } catch (_: Throwable) { null }
        }
        // Focus is requested only once the hero node is attached and the list shows item 0 first.
        if (r != null && coords != null && vList.firstVisibleItemIndex == 0) {
            // Set before requestFocus so it is already in place when focus arrives.
            registry.suppressPivotAlignOnceForRequester = r
            done = try { r.requestFocus(); true } catch (_: Throwable) { false }
        }
        if (done) break
        // Stop si l'animation est terminée ET qu'on ne peut plus se rapprocher du héros
        // (liste en haut mais nœud non encore attaché ou requester manquant : inutile de
        // continuer jusqu'au cap de frames).
        val heroAttached = r != null && coords != null
        val listAtTop = vList.firstVisibleItemIndex == 0
        if (!anim.isActive && listAtTop && !heroAttached) break
        // Hard cap of 36 frames, about 0.6 s at 60 Hz.
        if (++frames >= 36) break
    }
    // Fallback rapide si la boucle RAF n'a pas trouvé le héros.
    if (!done) {
        val r = registry.topHeroRequester
        // Fallback order: hero requester even if detached, then topmost visible candidate, then
        // top navigation.
        done = r != null && run {
            registry.suppressPivotAlignOnceForRequester = r
            try { r.requestFocus(); true } catch (_: Throwable) { false }
        }
        if (!done) {
            if (!registry.requestTopmostVisibleCandidate(null)) {
                registry.onRequestTopNavFocus?.invoke()
            }
        }
    }
}
