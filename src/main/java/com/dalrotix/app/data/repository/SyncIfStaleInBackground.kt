package com.dalrotix.app.data.repository

import android.content.Context

/** Cicha synchronizacja listy/addonów w tle; błędy są pomijane. */
suspend fun syncIfStaleInBackground(
    appContext: Context
) {
    // Any failure is swallowed; sync runs without forcing refresh.
    runCatching {
        GlobalAddonSyncManager.syncNow(
            appContext,
            false
        )
    }
}
