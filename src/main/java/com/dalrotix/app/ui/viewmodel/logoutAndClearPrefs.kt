/*
 * Signs out, then wipes every stored auth preference and drops the VIP unlock flag from general
 * preferences.
 */
package com.dalrotix.app.ui.viewmodel

import com.dalrotix.app.ui.screens.SupabaseAuthManager

suspend fun ProfileViewModel.logoutAndClearPrefs(context: android.content.Context) {
    SupabaseAuthManager.signOut(context)

    context.getSharedPreferences("dalrotix_auth_prefs", android.content.Context.MODE_PRIVATE)
        .edit()
        .clear()
        .apply()

    // Only this key goes; other settings survive logout.
    context.getSharedPreferences("dalrotix_prefs", android.content.Context.MODE_PRIVATE)
        .edit()
        .remove("vip_unlocked")
        .apply()
}
