/*
 * Restarts one source action button by replaying the captured StreamSource, three focus
 * requesters, two actions and both flag ints into sourceActionButtonRestart.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.util.StreamSource

/** Recomposition lambda of a source action button. */
class MovieDetailsScreenKtExternalSyntheticLambda22(
    @JvmField val source: StreamSource,
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val thirdRequester: FocusRequester,
    @JvmField val firstAction: Function0<*>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The source captured at construction is the one passed on every restart. The Composer and
        // Int given by the caller are appended after the two flag ints.
        return sourceActionButtonRestart(source, firstRequester, secondRequester, thirdRequester, firstAction, secondAction, changedFlags, defaultFlags,
                o as Composer, o1 as Int)
    }
}
