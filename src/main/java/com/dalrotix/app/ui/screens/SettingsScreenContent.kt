/*
 * Renders the account section of the settings screen as a single composable: a header row with a
 * status badge, a line naming the user, and an optional outlined button. Every branch hinges on
 * whether currentUser is null. The button's click starts a coroutine on the caller's scope that
 * calls SupabaseAuthManager.signOut with the given context and, after that call returns, invokes
 * onLogout.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Login
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.tvDpadFocusable
import io.github.jan.supabase.gotrue.user.UserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * isGuest is read only when currentUser is null. Passing a null onLogout removes the button
 * entirely.
 */
@Composable
fun SettingsScreenContent(
    currentUser: UserInfo?,
    isGuest: Boolean,
    onLogout: (() -> Unit)?,
    screenEntryRequester: FocusRequester,
    coroutineScope: CoroutineScope,
    context: Context
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Conta & Autenticação Supabase", fontWeight = FontWeight.Bold, color = Color.White)
            // The badge uses green tones when a user is present and amber tones otherwise, and its
            // label follows the same test.
            Surface(
                color = if (currentUser != null) Color(0xFF064E3B) else Color(0xFF451A03),
                shape = RoundedCornerShape(8.dp)
            ) {
                Text(
                    text = if (currentUser != null) "Supabase Cloud" else "Modo Convidado",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                    color = if (currentUser != null) Color(0xFF6EE7B7) else Color(0xFFFCD34D),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        
        // If currentUser has an email, that email is shown. A null user, or a user whose email is
        // null, falls through to the guest text when isGuest is true and to the unauthenticated
        // text when it is false.
        val userEmail = currentUser?.email ?: if (isGuest) "Navegando sem conta (Modo Convidado)" else "Não autenticado"
        Text(userEmail, fontSize = 12.sp, color = Color.Gray)
        
        if (onLogout != null) {
            OutlinedButton(
                onClick = {
                    coroutineScope.launch {
                        SupabaseAuthManager.signOut(context)
                        onLogout()
                    }
                },
                modifier = Modifier.fillMaxWidth()
                    .tvDpadFocusable(RoundedCornerShape(10.dp), focusRequester = screenEntryRequester),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFFF6B00)),
                border = BorderStroke(1.dp, Color(0xFFFF6B00))
            ) {
                // Only the icon and label change with currentUser; the click runs the same
                // sign-out path either way.
                Icon(if (currentUser != null) Icons.Default.Logout else Icons.Default.Login, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(6.dp))
                Text(if (currentUser != null) "Sair da Conta (Logout)" else "Entrar com Conta Supabase")
            }
        }
    }
}
