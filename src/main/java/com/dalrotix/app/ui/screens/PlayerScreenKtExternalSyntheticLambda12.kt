/*
 * Captures twenty-one values and replays them into lambda12 each time Compose calls this object
 * with a Composer and an Int, the shape Compose uses for composable content. The captured values
 * are fixed at construction, so recomposing through this instance always sees the same arguments.
 * New values need a new instance, and only the Composer and the Int change between calls.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.ContentType

/**
 * Several names do not match their types: backdropUrl is a Long and isPipSupported is a String.
 * Rely on the declared types when changing callers.
 */
class PlayerScreenKtExternalSyntheticLambda12(
    private val streamUrl: String,
    private val title: String,
    private val streamId: ContentType,
    private val enabled: Boolean,
    private val backdropUrl: Long,
    private val containerExtension: String,
    private val streaming: String,
    private val subtitleUrl: String,
    private val onFailed: List<*>,
    private val adultPin: List<*>,
    private val allowed: List<*>,
    private val isInPipMode: Function2<*, *, *>?,
    private val updatePipAspectRatio: Function0<*>,
    private val resetPipHooks: Function0<*>,
    private val isLandscape: Boolean,
    private val isPipSupported: String,
    private val doPip: Function0<*>,
    private val onBack: Function0<*>,
    private val forAfter: Int,
    private val Box: Int,
    private val flags: Int
) : Function2<Composer, Int, Any> {
    override fun invoke(composer: Composer, i: Int): Any {
        // The captured values go first in declaration order, then the Composer and the Int, and
        // lambda12 must accept them in exactly that order.
        return lambda12(
            streamUrl,
            title,
            streamId,
            enabled,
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
            isLandscape,
            isPipSupported,
            doPip,
            onBack,
            forAfter,
            Box,
            flags,
            composer,
            i
        )
    }
}
