/*
 * Restores a signed-in state by trying, in order, the live client session, guest mode, a cached
 * refresh token, saved e-mail credentials and finally a cached user id. Each path that yields a
 * user calls persistAuthenticatedSession, so stored data matches the restored user. Any exception
 * in this chain ends in the cached-id check.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import com.dalrotix.app.ui.screens.SupabaseAuthManager.client
import com.dalrotix.app.ui.screens.SupabaseAuthManager.currentUser
import com.dalrotix.app.ui.screens.SupabaseAuthManager.getCachedUserId
import com.dalrotix.app.ui.screens.SupabaseAuthManager.getSecurePrefs
import com.dalrotix.app.ui.screens.SupabaseAuthManager.hasPersistedSession
import com.dalrotix.app.ui.screens.SupabaseAuthManager.isGuestMode
import com.dalrotix.app.ui.screens.SupabaseAuthManager.persistAuthenticatedSession
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email

suspend fun restoreSessionIfNeeded(context: Context): Boolean {
    try {
        // Initialization errors are ignored, so the checks below run against whatever state the
        // client already has.
        client.auth.awaitInitialization()
    } catch (_: Exception) {
    }
    return try {
        val user = currentUser
        when {
            user != null -> {
                persistAuthenticatedSession(context, user)
                true
            }

            // Guest mode counts as restored without any network call.
            isGuestMode(context) -> true

            // With no persisted session there is nothing to rebuild, so secure preferences are
            // never read.
            !hasPersistedSession(context) -> false

            else -> {
                val prefs = getSecurePrefs(context)
                // First try the cached refresh token, then fall back to the saved credentials
                val cachedRefresh = prefs.getString("cached_refresh_token", null)
                if (!cachedRefresh.isNullOrBlank()) {
                    try {
                        // importSession makes the refreshed session current, so currentUser can
                        // read it; any failure falls through to the credential path.
                        client.auth.importSession(client.auth.refreshSession(cachedRefresh))
                        currentUser?.let {
                            persistAuthenticatedSession(context, it)
                            return true
                        }
                    } catch (_: Exception) {
                    }
                }

                val email = prefs.getString("saved_auth_email", null)
                val pwd = prefs.getString("saved_auth_pwd", null)
                if (!email.isNullOrBlank() && !pwd.isNullOrBlank()) {
                    // If this sign-in throws, the outer catch returns the cached-id result
                    // instead.
                    client.auth.signInWith(Email) {
                        this.email = email
                        this.password = pwd
                    }
                    currentUser?.let {
                        persistAuthenticatedSession(context, it, email, pwd)
                        return true
                    }
                }
                // Offline: a cached user id still counts as signed in
                getCachedUserId(context).isNotBlank()
            }
        }
    } catch (_: Exception) {
        // A cached id of "abc" gives true and an empty one gives false, even after an exception.
        getCachedUserId(context).isNotBlank()
    }
}
