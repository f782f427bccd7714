/*
 * A FocusProperties configurator that holds two FocusRequester instances and, on each call, passes
 * them with the properties object to SeriesDetailView4.focusProperties.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/** Настраивает FocusProperties по двум сохранённым FocusRequester. */
internal class SeriesDetailFocusPropertiesLambda(
    private val firstFocusRequester: FocusRequester,
    private val secondFocusRequester: FocusRequester,
) : (FocusProperties) -> Unit {
    /**
     * The requesters are passed in constructor order, the first before the second.
     */
    override fun invoke(focusProperties: FocusProperties) {
        SeriesDetailView4.focusProperties(
            firstFocusRequester,
            secondFocusRequester,
            focusProperties
        )
    }
}
