/*
 * Draws one settings tab as a compact row, an icon followed by its label, styled from a selection
 * flag fixed when the instance is built.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Icône et libellé d'un onglet de réglages, en noir sur l'onglet sélectionné, en blanc sinon. */
internal class PlayerRowTabContent(private val tab: SettingsTab, private val isSelected: Boolean) {
    /**
     * Must be called from inside a composition; isSelected is a constructor value, so the drawn
     * style changes only when a new instance is built with another flag.
     */
    @Composable
    public fun invoke() {
        // The 12dp horizontal and 7dp vertical padding set the tab's size, and vertical centring
        // lines the 15dp icon up with the 12sp text.
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = tab.icon, contentDescription = tab.label, modifier = Modifier.size(15.dp), tint = if (isSelected) Color.Black else Color.White)
            Spacer(modifier = Modifier.width(6.dp))
            // Selection changes the weight as well, Bold against Medium, so the selected tab
            // differs by more than colour.
            Text(text = tab.label, color = if (isSelected) Color.Black else Color.White, fontSize = 12.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium)
        }
    }
}
