/*
 * Stores three focus requesters and passes them, with each FocusProperties it receives, to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda22(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * The requesters are forwarded in constructor order; a mix-up there would still compile.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdaqavzUNEJqlPdPBCcBChwCzx3VQY(firstRequester, secondRequester, thirdRequester, properties)
}
