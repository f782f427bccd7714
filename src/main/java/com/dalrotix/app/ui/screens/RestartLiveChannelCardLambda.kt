/*
 * Holds every argument of a live channel card call. When invoked with a composer and flags, it
 * calls MediaCardKt.restartLiveChannelCard with those arguments.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Re-runs the live channel card composable with its captured arguments. */
class RestartLiveChannelCardLambda(
    @JvmField val firstText: String?,
    @JvmField val secondText: String?,
    @JvmField val thirdText: String?,
    @JvmField val fourthText: String?,
    @JvmField val fifthText: String?,
    @JvmField val sixthText: String?,
    @JvmField val seventhText: String?,
    @JvmField val flag: Boolean,
    @JvmField val modifier: Modifier?,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : (Composer, Int) -> Any? {
    /**
     * The arguments go through unchanged and in declared order: the seven texts, the flag, the
     * modifier, changed and defaults, then the composer and flags. Unlike the other restart
     * lambdas, this one applies no null fallbacks.
     */
    override fun invoke(composer: Composer, flags: Int): Any? =
        MediaCardKt.restartLiveChannelCard(firstText, secondText, thirdText, fourthText, fifthText, sixthText, seventhText, flag, modifier, changed, defaults, composer, flags)
}
