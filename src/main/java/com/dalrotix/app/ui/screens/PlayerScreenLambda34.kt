/*
 * Supplies a DisposableEffect body that passes the activity, a fixed fullscreen flag and the
 * effect scope to disposeActivityEffect, and returns its result.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class PlayerScreenLambda34(
    val activity: Activity,
    val isPlayerFullscreen: Boolean
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override operator fun invoke(scope: DisposableEffectScope): DisposableEffectResult = disposeActivityEffect(activity, isPlayerFullscreen, scope)

}
