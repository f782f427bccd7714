/*
 * Wraps a ProfileViewModel as a no-argument callback that hands the model to a static handler on
 * every call.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileAction1(@JvmField val model: ProfileViewModel) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5$1$1$3$3`.`$r8$lambda$vrMrWcTid4RzN6NSK7UgOH3T68k`(model)
    }
}
