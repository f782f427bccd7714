/*
 * Captures seven startup state holders and forwards them in a fixed order to
 * startupSplashCompletion when it is invoked with no arguments.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda15
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda15(
    @JvmField val appReadyShown: MutableState<*>,
    @JvmField val profileReady: MutableState<*>,
    @JvmField val selectedTabHydrated: MutableState<*>,
    @JvmField val selectedTabWarmupQueued: MutableState<*>,
    @JvmField val showAppReadyBurst: MutableState<*>,
    @JvmField val startupSplashDismissed: MutableState<*>,
    @JvmField val startupSplashElapsedSec: MutableIntState,
) : Function0<Unit> {

    /**
     * The order must match startupSplashCompletion's parameters, and six of these are
     * MutableState<*>, so swapping two of them raises no type error but hands over the wrong
     * state.
     */
    override fun invoke(): Unit = startupSplashCompletion(
        appReadyShown,
        profileReady,
        selectedTabHydrated,
        selectedTabWarmupQueued,
        showAppReadyBurst,
        startupSplashDismissed,
        startupSplashElapsedSec,
    )
}
