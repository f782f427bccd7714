/*
 * Draws a CarouselCardSkeleton for one series row position; in TV mode only index 0 gets a
 * focusable modifier (rounded 10dp shape, no scale on focus), and it is drawn horizontal only
 * while the row tracker reports the row focused.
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

@Composable
fun LazyItemScope.SeriesCategorySkeletonItem(
    index: Int,
    rowSlotConfig: StremioTvSlotConfig,
    isTvMode: MutableState<Boolean>
) {
    CarouselCardSkeleton(
        horizontal = isTvMode.value && index == 0 && rowSlotConfig.rowTracker.isRowFocused.value,
        modifier = if (isTvMode.value && index == 0)
            Modifier.tvFocusable(shape = RoundedCornerShape(10.dp), scaleOnFocus = 1f, carouselItemIndex = 0)
        else Modifier
    )
}
