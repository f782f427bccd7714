/*
 * Builds the settings tab as one scrollable column: a title, an account panel and a storage panel.
 * The account panel is SettingsScreenContent, fed the current Supabase user, the guest flag from
 * the app's auth preferences, the logout callback and a focus requester and coroutine scope made
 * here. The storage panel explains what clearing does and calls onClearCache directly from its
 * button; the clearing itself belongs to the caller.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.tvDpadFocusable

/**
 * The settings tab: the account panel (sign out) and clearing the active list's local cache.
 */
@Composable
fun SettingsScreen(onClearCache: () -> Unit, onLogout: (() -> Unit)?) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered here so the account panel gets the same requester on every recomposition.
    val screenEntryRequester = remember { FocusRequester() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("Ajustes", color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface) {
            // currentUser and isGuestMode are read directly rather than from Compose state, so the
            // panel picks up new values only when this composable recomposes for some other
            // reason.
            SettingsScreenContent(
                currentUser = SupabaseAuthManager.currentUser,
                isGuest = SupabaseAuthManager.isGuestMode(context),
                onLogout = onLogout,
                screenEntryRequester = screenEntryRequester,
                coroutineScope = coroutineScope,
                context = context
            )
        }
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Armazenamento", fontWeight = FontWeight.Bold, color = Color.White)
                Text(
                    "Apaga os canais, filmes e séries guardados da lista ativa e carrega a lista de novo.",
                    fontSize = 12.sp,
                    color = Color.Gray
                )
                // The button does nothing but call onClearCache; tvDpadFocusable makes it
                // reachable with the D-pad, using the same rounded shape.
                OutlinedButton(
                    onClick = onClearCache,
                    modifier = Modifier.fillMaxWidth().tvDpadFocusable(RoundedCornerShape(10.dp)),
                    border = BorderStroke(1.dp, Color.Gray)
                ) {
                    Text("Limpar Cache Local", color = Color.White)
                }
            }
        }
    }
}
