/*
 * Adapts a MutableState<Boolean> into a FocusProperties callback; each call hands the shared state
 * and the FocusProperties argument to a static handler.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties

class ProfileCallback3(@JvmField val state: MutableState<Boolean>) : Function1<FocusProperties, Unit> {
    override fun invoke(it: FocusProperties) {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$snqzTUej7mERrP4Uuhqrn_QIVQY`(state, it)
    }
}
