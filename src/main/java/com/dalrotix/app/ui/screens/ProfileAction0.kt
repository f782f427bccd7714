/*
 * Wraps a ProfileViewModel as a one-String callback, passing the model and the received string
 * unchanged to a static handler.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileAction0(@JvmField val model: ProfileViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) {
        return `ProfileScreenKt$ProfileScreen$5$1$1$3$3`.`$r8$lambda$kuJ7OqydzcMll1PRWnSwJhXhxkY`(model, it)
    }
}
