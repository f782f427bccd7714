/*
 * Turns a picked Uri, which may be null, into a call to handlePickedUri along with the player, a
 * Context and the playbackRestartTrigger callback.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.net.Uri
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda31(
    val player: MediaPlayer,
    val context: Context,
    val playbackRestartTrigger: () -> Unit
) : Function1<Uri?, Unit> {
    override operator fun invoke(uri: Uri?) {
        // A null Uri is passed on unchanged and nothing is checked here.
        handlePickedUri(player, context, playbackRestartTrigger, uri)
    }
}
