/*
 * Draws the inside of the install-update button as an icon, a 6 dp gap and a bold label naming the
 * version that is ready to install, all placed in the caller's row.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.InstallMobile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.util.AppUpdateUiState

/** Conteúdo do botão de instalar atualização. */
internal class InstallUpdateButtonContent(val upd: AppUpdateUiState) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Running in the caller's RowScope lays the icon, spacer and text out side by side.
        with(scope) {
            Icon(Icons.Default.InstallMobile, null, Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            // The cast requires upd to be ReadyToInstall when this is drawn; any other state
            // throws a ClassCastException here.
            Text("Instalar Atualização v${(upd as AppUpdateUiState.ReadyToInstall).cloudVersion.versionName}", fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}
