/*
 * LazyListScope builder: given the scope, calls addCarouselItems with the captured row index, slot
 * config and TV-mode state, so items land inside that scope.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.dalrotix.app.util.StremioTvSlotConfig

class MovieCategoryCarouselRowLambda1(private val index: Int, private val rowSlotConfig: StremioTvSlotConfig, private val isTvMode: MutableState<Boolean>) : Function1<LazyListScope, Unit> {
    override operator fun invoke(scope: LazyListScope) {
        return com.dalrotix.app.ui.screens.addCarouselItems(index, rowSlotConfig, isTvMode, scope)
    }
}
