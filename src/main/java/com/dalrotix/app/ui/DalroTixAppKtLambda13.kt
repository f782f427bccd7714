/*
 * Packages four startup values so that startupSplashStatus can run as a no-argument callback.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Class: DalroTixAppKtLambda13
// Interfaces: Function0<Unit>

class DalroTixAppKtLambda13(
    @JvmField val sectionContentReady: Map<*, *>,
    @JvmField val selectedTabHydrated: MutableState<*>,
    @JvmField val startupCloudflareCooldownSec: MutableState<*>,
    @JvmField val startupSplashElapsedSec: MutableIntState,
) : Function0<Unit> {

    /**
     * The map and state holders themselves are passed, not their contents, so each call can
     * observe values written after this object was built.
     */
    override fun invoke(): Unit = startupSplashStatus(
        sectionContentReady,
        selectedTabHydrated,
        startupCloudflareCooldownSec,
        startupSplashElapsedSec,
    )
}
