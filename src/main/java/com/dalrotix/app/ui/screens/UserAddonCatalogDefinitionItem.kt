/*
 * Draws one catalog chip in a lazy list for the catalog definition at the given index. A chip
 * counts as selected when its index equals selectedCatalogIndex, which sets its colors. Its label
 * pairs the catalog name, or the id when the name is null or blank, with a type word. Clicking
 * runs selectCatalogAction with the index and both the catalog index and genre states.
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.data.model.StremioCatalogDefinition
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable
import java.util.Locale

class UserAddonCatalogDefinitionItem(
    private val items: List<StremioCatalogDefinition>,
    private val selectedCatalogIndex: MutableIntState,
    private val selectedGenre: MutableState<String?>,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val def = items[index]
        // Selection is tracked by position, not by catalog id, so reordering items moves the
        // highlight to whichever chip lands at the stored index.
        val selected = index == selectedCatalogIndex.intValue
        // Known Stremio types get a localized label, others are capitalized
        val kind = when (def.type.lowercase(Locale.ROOT)) {
            "movie" -> "Filmes"
            "anime" -> "Animes"
            "series" -> "Séries"
            else -> def.type.replaceFirstChar { it.uppercase() }
        }
        val nm = def.name
        // Example: name "Top" with type "movie" gives "Top (Filmes)", while a blank name with id
        // "popular" and type "tv" gives "popular (Tv)".
        val label = nm?.takeIf { it.isNotBlank() }?.let { "$it ($kind)" }
            ?: "${def.id} ($kind)"
        val cardShape = RoundedCornerShape(10.dp)
        val cardColor = if (selected) orangePrimary else Color(0xFF171B24)
        val cardBorder = BorderStroke(1.dp, if (selected) orangePrimary else Color(0xFF2A3040))
        val cardModifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp), 1.04f)
        // Remembered per index and state objects so recomposition reuses the same click handler.
        // Unlike the genre chips, the selection flag is not a key here.
        val onClick = remember(selectedCatalogIndex, index, selectedGenre) {
            selectCatalogAction(index, selectedCatalogIndex, selectedGenre)
        }
        Surface(
            onClick = onClick,
            modifier = cardModifier,
            shape = cardShape,
            color = cardColor,
            border = cardBorder,
        ) {
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                color = if (selected) Color.White else MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
