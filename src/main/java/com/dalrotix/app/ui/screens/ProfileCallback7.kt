/*
 * Pairs a ProfileViewModel with a Context, as ProfileCallback5 does, and forwards both to a
 * separate static handler on each invocation.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback7(@JvmField val model: ProfileViewModel, @JvmField val context: Context) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$YvVt2UerJI72b3r9hNaLQyzhG8A`(model, context)
    }
}
