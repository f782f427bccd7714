/*
 * Stores fifteen arguments of a composable call. Invoke adds the Composer and the Int it receives
 * and passes all seventeen values to screensLambda118.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem

// Restart lambda of a composable: re-invokes it with the captured arguments.
class ScreensKtExternalSyntheticLambda118(
    val seriesItem: SeriesItem,
    val episodeItem: EpisodeItem,
    val firstLong: Long,
    val secondLong: Long,
    val flag: Boolean,
    val firstAction: Function0<*>,
    val secondAction: Function0<*>,
    val firstFocusRequester: FocusRequester,
    val secondFocusRequester: FocusRequester,
    val thirdFocusRequester: FocusRequester,
    val thirdAction: Function0<*>,
    val modifier: Modifier,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * The casts throw unless the caller supplies a Composer and a non-null Int.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        // Arguments are matched by position, so swapping the three FocusRequesters or the two
        // Longs would still compile but pass the wrong values.
        return screensLambda118(seriesItem, episodeItem, firstLong, secondLong, flag, firstAction, secondAction, firstFocusRequester, secondFocusRequester, thirdFocusRequester, thirdAction, modifier, changed, changed1, defaults, composer as Composer, flags as Int)
    }
}
