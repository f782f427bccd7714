/*
 * Draws, as a composable function object, a compact row with an eye icon and a one-line label for
 * a catalog carousel's Home visibility. When isHiddenOnHome is true, the icon, label and content
 * description offer to show the carousel again, tinted orangePrimary. Otherwise they offer to hide
 * it, in a fixed color constant.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.ui.theme.orangePrimary

private class HiddenOnHomeLabel(private val isHiddenOnHome: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The icon shows the action a tap would take rather than the current state, so a
            // hidden carousel gets the open-eye icon. The icon and the text use the same color
            // condition, so both switch together.
            Icon(
                imageVector = if (isHiddenOnHome) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                contentDescription = if (isHiddenOnHome) "Mostrar carrossel na página Home" else "Ocultar carrossel da página Home",
                modifier = Modifier.size(16.dp),
                tint = if (isHiddenOnHome) orangePrimary else Color(0xFFD6DBE6)
            )
            // A single line with ellipsis keeps the row height fixed when the label is wider than
            // the space available.
            Text(
                text = if (isHiddenOnHome) "Mostrar na Home" else "Ocultar da Home",
                color = if (isHiddenOnHome) orangePrimary else Color(0xFFD6DBE6),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
