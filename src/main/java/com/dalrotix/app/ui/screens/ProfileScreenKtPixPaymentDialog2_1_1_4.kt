/*
 * Draws the inside of the copy button: an icon and a label that both switch on the same copied
 * flag, so changing that state swaps both together.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.PixCopyButtonContent(copied: MutableState<Boolean>) {
    // Reading copied.value here makes this icon recompose when the flag changes. No content
    // description is set, so the label beside it is what describes the button.
    Icon(
        if (copied.value) Icons.Default.Check else Icons.Default.ContentCopy,
        contentDescription = null,
        modifier = Modifier.size(15.dp)
    )
    Spacer(Modifier.width(6.dp))
    Text(
        if (copied.value) "Código Copiado!" else "Copiar PIX Copia e Cola",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}
