/*
 * Holds a stream source, three focus requesters, two flags, two actions and two ints fixed at
 * construction. Each call with a composer and an int forwards all of them to movieDetailsLambda32
 * and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.StreamSource

/** Passes the captured arguments and the composer on to [movieDetailsLambda32]. */
class MovieDetailsScreenKtExternalSyntheticLambda32(
    val source: StreamSource,
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val flag1: Boolean,
    val flag2: Boolean,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * Arguments are positional, so swapping flag1 and flag2 or the two actions would compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return movieDetailsLambda32(source, focusRequester1, focusRequester2, focusRequester3, flag1, flag2, action1, action2, changed, defaults, composer, changedFlags)
    }
}
