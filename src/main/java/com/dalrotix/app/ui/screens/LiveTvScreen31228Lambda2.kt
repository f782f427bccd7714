/*
 * FocusProperties callback that keeps two focus requesters and forwards them, then the properties,
 * to LiveTvScreen31228.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class LiveTvScreen31228Lambda2(
    private val firstRequester: FocusRequester,
    private val secondRequester: FocusRequester
) : (FocusProperties) -> Unit {

    /**
     * Both requesters have the same type, so their order here is not checked by the compiler.
     */
    override fun invoke(properties: FocusProperties) =
        LiveTvScreen31228.lambdauI1yDvoxukpxcKSbINebKQHAO4E(firstRequester, secondRequester, properties)
}
