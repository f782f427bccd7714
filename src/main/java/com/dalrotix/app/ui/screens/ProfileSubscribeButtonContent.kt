/*
 * Fills a row with a small QR-code icon and a bold label whose text depends on the premium flag
 * fixed at construction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Conteúdo do botão de assinatura: ícone de QR code e rótulo conforme o estado premium. */
internal class ProfileSubscribeButtonContent(private val isPremium: Boolean) {
    /**
     * Defined as a RowScope extension, so the icon, spacer and label are placed side by side in
     * call order.
     */
    @Composable
    operator fun RowScope.invoke() {
        // A null content description keeps the icon silent for accessibility; the Text after it
        // carries the label.
        Icon(Icons.Default.QrCode2, null, Modifier.size(14.dp))
        Spacer(Modifier.width(5.dp))
        // True gives "Renovar" and false gives "Assinar"; the flag cannot change, so a status
        // change needs a new instance.
        Text(
            if (isPremium) "Renovar" else "Assinar",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
