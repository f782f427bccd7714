/*
 * Fills a button row with a check icon, a gap and a label. The label switches between an
 * in-progress text and the confirm-payment prompt according to the profile state's isConfirmingPix
 * flag.
 */
package com.dalrotix.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Verified
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.viewmodel.ProfileUiState

/**
 * The RowScope receiver means this must be called inside a Row, such as a button's content slot.
 */
@Composable
fun RowScope.ConfirmPixButtonLabel(
    profileState: State<ProfileUiState>
) {
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Verified,
        contentDescription = null,
        modifier = androidx.compose.ui.Modifier.size(18.dp),
        tint = androidx.compose.ui.graphics.Color(0xFF6EE7B7)
    )
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(8.dp))
    // Reading profileState.value makes the label recompose when the confirmation flag flips.
    val label = if (profileState.value.isConfirmingPix) "Liberando Acesso..." else "Já Paguei • Liberar Acesso (+30 Dias)"
    androidx.compose.material3.Text(text = label, color = androidx.compose.ui.graphics.Color(0xFF6EE7B7), fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
}
