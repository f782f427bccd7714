package com.dalrotix.app

import android.app.Application

/**
 * The application. Marking an item watched broadcasts ACTION_HISTORY_CHANGED inside the app's own
 * package with the stream URL and content id as extras.
 */
class DalroTixApp : Application() {
    companion object {
        const val ACTION_HISTORY_CHANGED = "com.dalrotix.app.ACTION_HISTORY_CHANGED"
        const val EXTRA_STREAM_URL = "stream_url"
        const val EXTRA_CONTENT_ID = "content_id"
    }
}
