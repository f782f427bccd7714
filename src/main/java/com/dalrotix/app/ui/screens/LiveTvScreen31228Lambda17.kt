/*
 * FocusProperties callback that holds three focus requesters and passes them, then the properties,
 * to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda17(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * The same three objects are passed on every call, since the fields are never reassigned.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdaIEYAAhRYEdvKnORiNK8p6BItgHY(firstRequester, secondRequester, thirdRequester, properties)
}
