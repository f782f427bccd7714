/*
 * Provides the disposal half of a DisposableEffect: invoke sets nothing up and only returns a
 * result whose dispose acts on the shared job state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/** Cancels and clears any pending long-press job when the effect leaves composition. */
internal class LongPressDisposer(
    private val longPressJobDelegate: MutableState<Job?>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(disposableEffect: DisposableEffectScope): DisposableEffectResult =
        object : DisposableEffectResult {
            override fun dispose() {
                // The job is cancelled before the state is cleared, so it is still reachable; a
                // null job means there is nothing to cancel.
                longPressJobDelegate.value?.cancel()
                longPressJobDelegate.value = null
            }
        }
}
