/*
 * Binds a featured state to a callback, giving a no-argument function that passes that state on.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.DynamicFeaturedState

private class FeaturedSeeAllAction(
    private val onOpen: (DynamicFeaturedState) -> Unit,
    private val state: DynamicFeaturedState
) : () -> Unit {
    override fun invoke() = onOpen(state)
}
