/*
 * Shows a small centered hint naming the locked card the user tried to open and saying that a
 * one-month subscription unlocks it.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun BlockedCardHint(
    blockedCardTitle: MutableState<String>
) {
    // Reading the state value here makes the hint recompose whenever the title changes. An empty
    // title leaves empty quotes.
    val text = "Para abrir \"${blockedCardTitle.value}\", ative 1 mês de assinatura"

    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color(0xFFFED7AA),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center
    )
}
