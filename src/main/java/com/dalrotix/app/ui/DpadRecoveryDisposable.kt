/*
 * Clears the D-pad key recovery check when the owning Compose effect is disposed.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.dalrotix.app.util.TvUiUtils

class DpadRecoveryDisposable : DisposableEffectResult {
    override fun dispose() {
        TvUiUtils.setOnDpadKeyRecoveryCheck(null)
    }
}
