/*
 * Signs a user in with a WhatsApp number and password by mapping the number to an internal e-mail
 * for the e-mail provider. When a user results, it stores the session and syncs profile access.
 * Any exception becomes Result.failure instead of propagating.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.ui.screens.SupabaseAuthManager.client
import com.dalrotix.app.ui.screens.SupabaseAuthManager.persistAuthenticatedSession
import com.dalrotix.app.ui.screens.SupabaseAuthManager.syncProfileAccessFromSupabase
import com.dalrotix.app.ui.screens.SupabaseAuthManager.toInternalEmail
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.user.UserInfo

suspend fun signInWithWhatsApp(
    whatsappInput: String,
    context: Context,
    passwordInput: String,
): Result<UserInfo?> = try {
    // The WhatsApp number is mapped to an internal e-mail address for the e-mail provider
    val email = toInternalEmail(whatsappInput)
    // Only digits are stored, so an input of "+1 (555) 010" is saved as "1555010".
    val whatsappDigits = whatsappInput.filter { it.isDigit() }
    client.auth.signInWith(Email) {
        this.email = email
        this.password = passwordInput
    }
    // A sign-in that raises no error but leaves no current user still returns
    // Result.success(null).
    val user = client.auth.currentUserOrNull()
    if (user != null) {
        persistAuthenticatedSession(context, user, email, passwordInput, whatsapp = whatsappDigits)
        syncProfileAccessFromSupabase(context, user)
    }
    Result.success(user)
} catch (e: Exception) {
    Result.failure(e)
}
