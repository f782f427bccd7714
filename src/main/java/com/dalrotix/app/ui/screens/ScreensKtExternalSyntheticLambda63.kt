/*
 * Holds a series item, an episode item and a history item, a no-argument and a four-argument
 * callback, and two Int values. When invoked with a Composer and a changed Int, it passes these
 * on, with the Composer and Int last, to a nested HomeScreen content function.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.SeriesItem

class ScreensKtExternalSyntheticLambda63(
    @JvmField val `f$0`: SeriesItem,
    @JvmField val `f$1`: EpisodeItem,
    @JvmField val `f$2`: HistoryItem,
    @JvmField val `f$3`: Function0<*>,
    @JvmField val `f$4`: Function4<*, *, *, *, *>,
    @JvmField val `f$5`: Int,
    @JvmField val `f$6`: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both arguments are cast first, so a first argument that is not a Composer, or a second that
     * is not an Int, throws before any content is produced.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        return `HomeScreen$lambda$22$lambda$7$lambda$6$lambda$5$lambda$3$lambda$2`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, composer as Composer, changed as Int)
    }
}
