/*
 * Draws the inside of the PIX copy button as a white icon, an 8 dp gap and a bold white label, all
 * in the row the caller provides.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The caller owns copiedPixState. When it is true, both the icon and the label show the copied
 * form; otherwise they show the copy prompt.
 */
internal class CopyPixButtonContent(private val copiedPixState: MutableState<Boolean>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(
            imageVector = if (copiedPixState.value) Icons.Default.CheckCircle else Icons.Default.ContentCopy,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        // This composable reads the state here, so flipping it recomposes the button with the
        // matching text and icon.
        Text(
            if (copiedPixState.value) "Chave PIX Copiada!" else "Copiar Chave PIX Copia e Cola",
            color = Color.White,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
