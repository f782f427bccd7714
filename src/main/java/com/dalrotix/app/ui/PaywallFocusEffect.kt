package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/** Foca a ação principal do paywall no modo D-pad */
internal suspend fun paywallFocusEffect(
    paywallPrimaryFocusRequester: FocusRequester,
    isTvDpadModeState: MutableState<Boolean>,
) {
    if (!isTvDpadModeState.value) return
    // Wait one frame so the paywall action is composed before focusing; a failed request is
    // ignored.
    withFrameNanos { }
    runCatching { paywallPrimaryFocusRequester.requestFocus() }
}
