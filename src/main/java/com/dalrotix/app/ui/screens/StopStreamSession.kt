/*
 * Asks DeviceStreamManager to stop the stream for this user, passing the session id currently
 * held, which may be null.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.api.DeviceStreamManager

internal suspend fun stopStreamSession(
    context: Context,
    userId: String,
    streamSessionId: MutableState<String?>
) {
    DeviceStreamManager.stopStream(context, userId, streamSessionId.value)
}
