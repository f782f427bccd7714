/*
 * Stores three focus requesters and acts as a FocusProperties callback, handing them to
 * LiveTvScreen31228 each time it runs.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda1(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * The requesters go first, in constructor order, and the properties last.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdaKH0wQXpX3PzhE2LLcoFY_sMNQPU(firstRequester, secondRequester, thirdRequester, properties)
}
