/*
 * Renders a CarouselCardSkeleton for one lazy-list slot, where only the first slot in TV mode can
 * take focus.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.tvFocusable

class MovieCategorySkeletonItem(private val rowSlotConfig: StremioTvSlotConfig, private val isTvMode: MutableState<Boolean>) {
    @Composable
    operator fun invoke(items: LazyItemScope, index: Int) {
        // Index 0 in TV mode gets tvFocusable with no focus scaling; other indexes, or touch mode,
        // get a plain Modifier.
        val skeletonFocusable = if (isTvMode.value && index == 0) {
            Modifier.tvFocusable(shape = RoundedCornerShape(10.dp), scaleOnFocus = 1.0f, carouselItemIndex = 0)
        } else {
            Modifier
        }
        // Shown as focused only for index 0 in TV mode while the row tracker reports the row
        // focused; index 1 never is.
        CarouselCardSkeleton(isTvMode.value && index == 0 && rowSlotConfig.rowTracker.isRowFocused.value, skeletonFocusable)
    }
}
