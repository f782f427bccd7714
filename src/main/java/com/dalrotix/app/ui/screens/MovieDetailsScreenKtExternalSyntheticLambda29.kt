/*
 * Holds sixteen values fixed at construction and acts as a function of a composer and an int, so
 * the whole set can be handed on as one object. Each call forwards the fields, then both call
 * arguments, to movieDetailsLambda29 and returns its result unchanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/** Passes the captured arguments and the composer on to [movieDetailsLambda29]. */
class MovieDetailsScreenKtExternalSyntheticLambda29(
    val text1: String,
    val text2: String,
    val fraction: Float,
    val flag: Boolean,
    val focusRequester1: FocusRequester,
    val focusRequester2: FocusRequester,
    val focusRequester3: FocusRequester,
    val focusRequester4: FocusRequester,
    val focusRequester5: FocusRequester,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val modifier: Modifier,
    val action3: () -> Unit,
    val changed: Int,
    val changed1: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * The fields are passed by position in declared order, so the five focus requesters must stay
     * in order; a swap would still compile.
     */
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return movieDetailsLambda29(text1, text2, fraction, flag, focusRequester1, focusRequester2, focusRequester3, focusRequester4, focusRequester5, action1, action2, modifier, action3, changed, changed1, defaults, composer, changedFlags)
    }
}
