/*
 * Draws a full-width search button in a lazy list item: a rounded surface 46dp high holding a
 * search icon, inset 16dp on each side. Pressing it runs the search callback through a remembered
 * SearchButtonAction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.util.tvFocusable

internal class SeriesSearchButtonContent(
    private val onTriggerSearch: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // propagateMinConstraints is false, so the surface sizes itself from its own modifiers
        // rather than taking the box's minimum size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false
        ) {
            Surface(
                onClick = remember<() -> Unit>(onTriggerSearch) { SearchButtonAction(onTriggerSearch) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .tvFocusable(
                        shape = RoundedCornerShape(14.dp),
                        scaleOnFocus = 1.02f
                    ),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF141722),
                border = BorderStroke(1.dp, Color(0xFF2D3245))
            ) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
        }
    }
}
