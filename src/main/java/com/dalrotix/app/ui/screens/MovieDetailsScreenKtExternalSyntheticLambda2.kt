/*
 * Restarts the content action buttons by replaying two captured strings, a flag, three focus
 * requesters and both flag ints into contentActionButtonsRestart.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester

/** Recomposition lambda of the content action buttons. */
class MovieDetailsScreenKtExternalSyntheticLambda2(
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val flag: Boolean,
    @JvmField val firstRequester: FocusRequester,
    @JvmField val secondRequester: FocusRequester,
    @JvmField val thirdRequester: FocusRequester,
    @JvmField val changedFlags: Int,
    @JvmField val defaultFlags: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        // The Composer and Int supplied at call time come last, while changedFlags and
        // defaultFlags stay fixed at their captured values across restarts.
        return contentActionButtonsRestart(firstText, secondText, flag, firstRequester, secondRequester, thirdRequester, changedFlags, defaultFlags,
                o as Composer, o1 as Int)
    }
}
