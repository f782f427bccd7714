/*
 * Binds a ProfileViewModel and a Boolean State into a no-argument callback; the State object
 * itself is passed on, not a copy of its value.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.State

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback15(@JvmField val model: ProfileViewModel, @JvmField val state: State<Boolean>) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$fN_TR1c82990ylM0ub_v6Sf3C8s`(model, state)
    }
}
