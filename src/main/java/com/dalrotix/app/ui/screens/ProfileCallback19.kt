/*
 * Wraps a ProfileViewModel as a no-argument callback that forwards the model to its own static
 * handler.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback19(@JvmField val model: ProfileViewModel) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$onUMfRTXgJNuGQJkDKe8NmxZenU`(model)
    }
}
