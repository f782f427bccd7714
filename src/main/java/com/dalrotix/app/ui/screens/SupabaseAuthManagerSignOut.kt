/*
 * Signs out remotely, then clears guest mode, the plain auth preferences and the secure
 * preferences, whether or not the remote call succeeded.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.ui.screens.SupabaseAuthManager.client
import com.dalrotix.app.ui.screens.SupabaseAuthManager.getSecurePrefs
import com.dalrotix.app.ui.screens.SupabaseAuthManager.setGuestMode
import io.github.jan.supabase.gotrue.auth

suspend fun signOut(context: Context) {
    try {
        client.auth.signOut()
    } catch (_: Exception) {
        // Local state is cleared even if the remote sign-out fails
    } finally {
        setGuestMode(context, false)
        // clear() removes every key in this preferences file, not only some of them.
        context.getSharedPreferences("dalrotix_auth_prefs", Context.MODE_PRIVATE).edit().clear().apply()
        try {
            // If the secure preferences cannot be opened, the error is ignored so sign-out still
            // completes.
            getSecurePrefs(context).edit().clear().apply()
        } catch (_: Exception) {
        }
    }
}
