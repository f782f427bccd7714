/*
 * Acts as a FocusProperties callback that forwards three stored focus requesters to
 * LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda11(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester,
    private val thirdRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * Swapping two requesters here would still compile, so the order must match the target's
     * parameters.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdaatoZriqzBFRbDrJqwtHO4oyaRrs(firstRequester, secondRequester, thirdRequester, properties)
}
