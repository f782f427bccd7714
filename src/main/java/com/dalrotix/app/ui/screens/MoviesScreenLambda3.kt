/*
 * Pairs a TvContentFocusRegistry with the focusedItem state and, when invoked, passes both to
 * restoreContentFocus, returning its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

import com.dalrotix.app.util.TvContentFocusRegistry

class MoviesScreenLambda3(
    val focusRegistry: TvContentFocusRegistry,
    val focusedItem: MutableState<*>,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return restoreContentFocus(focusRegistry, focusedItem)
    }
}
