/*
 * Turns a ProfileViewModel into a String callback; each call passes the model and the string to a
 * static handler on ProfileScreen$5.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback14(@JvmField val model: ProfileViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$WvBrcUxjqiRpBsJYev1uMAT33vE`(model, it)
    }
}
