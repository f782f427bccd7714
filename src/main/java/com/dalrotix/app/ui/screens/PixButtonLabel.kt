/*
 * Supplies the contents of the PIX payment button and swaps between a busy state and a call to
 * action. While isGeneratingPix is true it shows a small spinner and progress text. Otherwise it
 * shows a QR icon and a label whose wording depends on isPremium, with the caller's pre-formatted
 * price appended.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.viewmodel.ProfileUiState

@Composable
internal fun RowScope.PixButtonLabel(
    isPremium: Boolean,
    formattedPrice: String,
    uiStateDelegate: State<ProfileUiState>
) {
    val uiState by uiStateDelegate
    // The whole label is replaced, so the price and the premium wording are hidden while
    // generation runs.
    if (uiState.isGeneratingPix) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.Black,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Gerando PIX...",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    } else {
        // contentDescription is null because the text beside the icon already carries the meaning.
        Icon(
            imageVector = Icons.Default.QrCode2,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(6.dp))
        // formattedPrice is inserted after "R$ " unchanged; for example, isPremium false with
        // "19,90" gives "Ativar VIP 30 Dias via PIX · R$ 19,90".
        Text(
            text = if (isPremium) "Adicionar +30 Dias via PIX · R$ $formattedPrice"
            else "Ativar VIP 30 Dias via PIX · R$ $formattedPrice",
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
