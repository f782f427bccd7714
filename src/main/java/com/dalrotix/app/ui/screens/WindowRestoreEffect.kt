/*
 * Restores window state on disposal by showing the system bars again and resetting the requested
 * orientation, and it does nothing if the window or activity is null.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.Window
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.dalrotix.app.util.TvUiUtils

private class WindowRestoreEffect(
    private val window: Window?,
    private val activity: Activity?,
) : DisposableEffectResult {
    override fun dispose() {
        val w = window ?: return
        val a = activity ?: return
        val insetsController = WindowCompat.getInsetsController(w, w.decorView)
        insetsController.show(WindowInsetsCompat.Type.systemBars())
        try {
            // When TvUiUtils.isNativeTelevision returns true the orientation becomes sensor
            // landscape, otherwise it becomes unspecified, and failures are ignored.
            a.requestedOrientation = if (TvUiUtils.isNativeTelevision(a)) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } catch (_: Exception) {}
    }
}
