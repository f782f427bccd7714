/*
 * Supplies the contents of the CPF save button: an orange 16dp spinner while isSavingCpf is true,
 * otherwise the text "Salvar".
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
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
internal fun RowScope.SaveButtonLabel(
    uiStateDelegate: State<ProfileUiState>
) {
    val uiState by uiStateDelegate
    // The spinner replaces the text entirely rather than sitting beside it, so the label has no
    // wording while a save is in progress.
    if (uiState.isSavingCpf) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color(0xFFF97316),
            strokeWidth = 2.dp
        )
    } else {
        Text(text = "Salvar", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
