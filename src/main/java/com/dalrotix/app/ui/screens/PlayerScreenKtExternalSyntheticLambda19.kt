/*
 * Adapts lambda19 to a callback that receives a Long and a Boolean. Thirteen captured values are
 * passed ahead of them: a ContentType, the media player, and eleven Compose state holders of Int,
 * Long, Float and Boolean type.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.ContentType
import org.videolan.libvlc.MediaPlayer

/**
 * Field names do not describe their types here: streamUrl holds a ContentType and title holds the
 * MediaPlayer. Match callers by type and position, not by name.
 */
class PlayerScreenKtExternalSyntheticLambda19(
    private val streamUrl: ContentType,
    private val title: MediaPlayer,
    private val streamId: MutableIntState,
    private val backdropUrl: MutableState<Boolean>,
    private val containerExtension: MutableLongState,
    private val streaming: MutableLongState,
    private val subtitleUrl: MutableState<Boolean>,
    private val onFailed: MutableFloatState,
    private val adultPin: MutableLongState,
    private val allowed: MutableLongState,
    private val isInPipMode: MutableState<Boolean>,
    private val updatePipAspectRatio: MutableIntState,
    private val resetPipHooks: MutableLongState
) : Function2<Long, Boolean, Any> {
    /**
     * p1 and p2 are appended after all captured values, so lambda19 sees the Long before the
     * Boolean.
     */
    override fun invoke(p1: Long, p2: Boolean): Any = lambda19(
        streamUrl,
        title,
        streamId,
        backdropUrl,
        containerExtension,
        streaming,
        subtitleUrl,
        onFailed,
        adultPin,
        allowed,
        isInPipMode,
        updatePipAspectRatio,
        resetPipHooks,
        p1,
        p2
    )
}
