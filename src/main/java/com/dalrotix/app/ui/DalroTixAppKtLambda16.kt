/*
 * Bundles seventeen values for startupFocusEffect into a function from DisposableEffectScope to
 * DisposableEffectResult, the shape Compose's DisposableEffect takes for its effect block. The
 * four Boolean fields are copies fixed at construction. The MutableState fields, the map, the
 * registry, the requesters, the scope and the view model are shared references. The callee
 * therefore sees later writes to those objects but never a later change to the flags.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel
import com.dalrotix.app.util.TvContentFocusRegistry
import kotlinx.coroutines.CoroutineScope

// Class: DalroTixAppKtLambda16
// Interfaces: Function1<DisposableEffectScope,DisposableEffectResult>

class DalroTixAppKtLambda16(
    @JvmField val autologinRecheckTrigger: Boolean,
    @JvmField val viewModel: DalroTixViewModel,
    @JvmField val cloudReachable: Boolean,
    @JvmField val coroutineScope: CoroutineScope,
    @JvmField val bundledPlaylistAppliedAtMs: MutableState<*>,
    @JvmField val loginAutoToHomePending: MutableState<*>,
    @JvmField val pendingFocusRequest: MutableState<*>,
    @JvmField val playerForeground: MutableState<*>,
    @JvmField val restoredOnPlayExitRecovery: MutableState<*>,
    @JvmField val isStartupSplashVisible: Boolean,
    @JvmField val focusRegistry: TvContentFocusRegistry,
    @JvmField val defaultHomeRequester: FocusRequester,
    @JvmField val showStartupBrandOverlay: Boolean,
    @JvmField val mainNavRequester: FocusRequester,
    @JvmField val liveScrollRequesters: Map<*, *>,
    @JvmField val selectedTabHydrated: MutableState<*>,
    @JvmField val effectState: MutableState<*>,
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * The DisposableEffectScope is passed last, after every captured field, and whatever
     * startupFocusEffect returns goes straight back to the caller as the effect's dispose result.
     */
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult = startupFocusEffect(
        autologinRecheckTrigger,
        viewModel,
        cloudReachable,
        coroutineScope,
        bundledPlaylistAppliedAtMs,
        loginAutoToHomePending,
        pendingFocusRequest,
        playerForeground,
        restoredOnPlayExitRecovery,
        isStartupSplashVisible,
        focusRegistry,
        defaultHomeRequester,
        showStartupBrandOverlay,
        mainNavRequester,
        liveScrollRequesters,
        selectedTabHydrated,
        effectState,
        effectScope,
    )
}
