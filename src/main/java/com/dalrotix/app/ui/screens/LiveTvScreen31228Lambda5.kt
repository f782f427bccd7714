/*
 * Stores three focus requesters and passes them, with each FocusProperties it receives, to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda5(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * Requesters go in constructor order, followed by the properties object.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdaRwK3a3ljl9QIrvWKL3vxFqGee5s(firstRequester, secondRequester, thirdRequester, properties)
}
