/*
 * Lazy-list content builder holding an untyped item list, a float state that may be null and the
 * nullable VLC player, forwarded with the call's scope to PlayerScreenLambdas.lambda9.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableFloatState
import org.videolan.libvlc.MediaPlayer

internal class PlayerScreenLambda9(
    private val items: List<Any?>,
    private val state: MutableFloatState?,
    private val player: MediaPlayer?
) : Function1<LazyListScope?, Unit?> {
    override fun invoke(it: LazyListScope?): Unit? {
        return PlayerScreenLambdas.lambda9(items, state, player, it)
    }
}
