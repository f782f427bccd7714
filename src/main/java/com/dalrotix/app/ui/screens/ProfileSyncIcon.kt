/*
 * Draws the sync button's icon, showing a small progress spinner while the profile state reports
 * loading and a refresh icon otherwise.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalrotix.app.ui.viewmodel.ProfileUiState

/** Ícone do botão Sincronizar, muda para spinner enquanto carrega. */
internal class ProfileSyncIcon(private val uiState: State<ProfileUiState>) {
    @Composable
    operator fun invoke() {
        // Reading uiState.value during composition lets Compose recompose this when the State
        // changes, swapping spinner and icon each time isLoading flips.
        if (uiState.value.isLoading) {
            // The spinner is 15dp with a thin 2dp stroke, slightly smaller than the 16dp icon it
            // replaces.
            CircularProgressIndicator(
                modifier = Modifier.size(15.dp),
                color = Color(0xFFF59E0B),
                strokeWidth = 2.dp
            )
        } else {
            // The second argument is the content description, which gives the refresh icon the
            // accessible label "Sincronizar".
            Icon(
                Icons.Default.Refresh,
                "Sincronizar",
                Modifier.size(16.dp),
                Color(0xFFD1D5DB)
            )
        }
    }
}
