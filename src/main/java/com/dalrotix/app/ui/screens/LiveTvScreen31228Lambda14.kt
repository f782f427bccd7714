/*
 * Keeps three focus requesters and, when given FocusProperties, passes all of them to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda14(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * The requesters share a type, so a reordering here compiles silently but changes which one
     * goes where.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambda8Ul5jTyl1Pe_O_c5kP7i3uqIgOo(firstRequester, secondRequester, thirdRequester, properties)
}
