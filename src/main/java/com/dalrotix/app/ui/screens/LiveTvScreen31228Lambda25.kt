/*
 * FocusProperties callback holding three focus requesters, all forwarded to LiveTvScreen31228 on
 * each call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda25(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * The properties object comes last; the three requesters come first, in constructor order.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambda8pwMHwfb_hmAu5VelWmP8oiy6sw(firstRequester, secondRequester, thirdRequester, properties)
}
