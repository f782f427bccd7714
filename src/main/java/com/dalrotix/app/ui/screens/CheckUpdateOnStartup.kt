/*
 * Asks AppUpdateManager to check for and prepare an update at startup.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.util.AppUpdateManager

fun checkUpdateOnStartup(context: Context) {
    AppUpdateManager.checkAndPrepareUpdateOnStartup(context, true)
}
