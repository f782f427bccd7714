/*
 * Builds the contents of the pay button row and picks one of two layouts from the profile state's
 * isGeneratingPix flag. While the PIX charge is being generated it shows a spinner with a progress
 * text. Otherwise it shows a QR icon and a call to action that embeds the formatted price.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.viewmodel.ProfileUiState

@Composable
fun RowScope.PayButtonLabel(
    formattedPaywallPrice: String,
    profileState: State<ProfileUiState>
) {
    // Only one branch is emitted per composition, so the whole label swaps at once when the flag
    // changes.
    if (profileState.value.isGeneratingPix) {
        androidx.compose.material3.CircularProgressIndicator(
            modifier = androidx.compose.ui.Modifier.size(20.dp),
            color = androidx.compose.ui.graphics.Color.White,
            strokeWidth = 2.dp
        )
        androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(10.dp))
        androidx.compose.material3.Text(
            text = "Gerando PIX na SyncPay...",
            color = androidx.compose.ui.graphics.Color.White,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
        )
    } else {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Default.QrCode2,
            contentDescription = null,
            tint = androidx.compose.ui.graphics.Color.White
        )
        androidx.compose.foundation.layout.Spacer(modifier = androidx.compose.ui.Modifier.width(8.dp))
        androidx.compose.material3.Text(
            text = "Pagar e Assinar 1 Mês (R$ $formattedPaywallPrice)",
            color = androidx.compose.ui.graphics.Color.White,
            fontSize = 15.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.ExtraBold
        )
    }
}
