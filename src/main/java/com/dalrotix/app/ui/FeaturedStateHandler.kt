/*
 * Forwards each DynamicFeaturedState, with the view model and four MutableState holders, to
 * RenderHomeScreenContent.onFeaturedStateChanged.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.data.model.DynamicFeaturedState
import com.dalrotix.app.ui.viewmodel.DalroTixViewModel

class FeaturedStateHandler(
    private val viewModel: DalroTixViewModel,
    private val titleState: MutableState<Any?>,
    private val posterState: MutableState<Any?>,
    private val backdropState: MutableState<Any?>,
    private val ratingState: MutableState<Any?>
) : Function1<DynamicFeaturedState, Unit> {
    override fun invoke(p1: DynamicFeaturedState) {
        // The four states are passed by position, so their order here must match the callee's
        // parameter order.
        RenderHomeScreenContent.onFeaturedStateChanged(
            viewModel, titleState, posterState,
            backdropState, ratingState, p1
        )
    }
}
