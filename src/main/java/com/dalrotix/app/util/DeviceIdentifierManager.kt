package com.dalrotix.app.util

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import com.dalrotix.app.data.api.DeviceStreamManager

/** Identifies this device for the one-trial-per-device rule. */
object DeviceIdentifierManager {
    /** The id the device keeps across runs (the one its stream sessions use too). */
    fun getPersistentDeviceId(context: Context): String = DeviceStreamManager.getDeviceId(context)

    fun getPlatformType(context: Context): String {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val isTv = uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        return if (isTv) "android_tv" else "android"
    }
}
