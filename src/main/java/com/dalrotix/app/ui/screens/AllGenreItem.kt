/*
 * Draws the "all genres" chip for a lazy row. It is highlighted while no genre is chosen, and
 * clicking it sets the shared genre state back to null through clearSelectedGenreAction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable

@Composable private fun LazyItemScope.AllGenreItem(selectedGenre: MutableState<String?>) {
    // A null genre means the "all" filter is active, so this chip gets the orange border and the
    // darker warm background.
    val isAll = selectedGenre.value == null
    Surface(
        onClick = clearSelectedGenreAction(selectedGenre),
        color = if (isAll) Color(0xFF2B2118) else Color(0xFF141720),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, if (isAll) orangePrimary else Color(0xFF252A36)),
        modifier = Modifier.tvDpadFocusable(RoundedCornerShape(8.dp), 1.04f)
    ) { AllGenresLabel(isAll = isAll) }
}
