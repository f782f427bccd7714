/*
 * Draws a rounded search bar, 46dp tall and inset 16dp on each side, as one lazy list item;
 * pressing it calls onTriggerSearch. The bar's inner content is taken from a getter on a shared
 * singleton.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalrotix.app.util.tvFocusable

private class MoviesScreenItemContent(
    private val onTriggerSearch: () -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // TopStart pins the bar to the top-left corner of the padded full-width box.
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Surface(
                onClick = { onTriggerSearch() },
                modifier = Modifier.fillMaxWidth().height(46.dp).tvFocusable(
                    RoundedCornerShape(14.dp),
                    scaleOnFocus = 1.02f,
                ),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF141722),
                border = BorderStroke(color = Color(0xFF2D3245), width = 1.dp),
                content = `ComposableSingletons$MoviesScreenKt`.INSTANCE.`getLambda_1$app_release`(),
            )
        }
    }
}
