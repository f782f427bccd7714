/*
 * Holds an icon, a string, a flag, a Long color, five focus requesters, three actions and three
 * ints fixed at construction. Each call with a composer and an int forwards them all to
 * movieDetailsLambda5 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

/** Passes the captured arguments and the composer on to [movieDetailsLambda5]. */
class MovieDetailsScreenKtExternalSyntheticLambda5(
    val icon: ImageVector,
    val text: String,
    val flag: Boolean,
    val color: Long,
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val focusRequester4: FocusRequester,
    val focusRequester5: FocusRequester,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * Arguments are positional, so the five focus requesters and three actions must keep their
     * declared order; a swap would still compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return movieDetailsLambda5(icon, text, flag, color, focusRequester1, focusRequester2, focusRequester3, focusRequester4, focusRequester5, action1, action2, action3, changed, changed1, defaults, composer, changedFlags)
    }
}
