/*
 * Draws one selectable genre chip in a lazy list, with the genre looked up by index from the genre
 * list. The chip compares its genre with the shared selectedGenre state to pick its fill, border
 * and text colors. Its click handler is a SelectGenreAction built from that same state, so a
 * change made here recomposes every chip that reads selectedGenre.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable

class GenreChipItem(private val items: List<String>, private val selectedGenre: MutableState<String?>) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        // Selection is by string equality, so a null selectedGenre leaves every chip unselected,
        // and duplicate genre names highlight together.
        val selected = selectedGenre.value == genre
        val cardShape = RoundedCornerShape(8.dp)
        val cardColor = Color(if (selected) 0xFF2B2118 else 0xFF141720)
        val cardBorder = BorderStroke(1.dp, if (selected) orangePrimary else Color(0xFF252A36))
        val cardModifier = Modifier.tvDpadFocusable(RoundedCornerShape(8.dp), 1.04f)
        // Keyed on the state, the selection flag and the genre, so a new action is made whenever
        // this chip's selection changes, since the action is given the current selected value.
        val onClick = remember(selectedGenre, selected, genre) {
            SelectGenreAction(selected, genre, selectedGenre)
        }
        Surface(
            onClick = onClick,
            modifier = cardModifier,
            shape = cardShape,
            color = cardColor,
            border = cardBorder,
        ) {
            Text(
                text = genre,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                color = if (selected) orangePrimary else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
