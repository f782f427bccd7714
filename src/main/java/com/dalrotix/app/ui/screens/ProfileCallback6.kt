/*
 * Wraps a shared MutableState<Boolean> holder as a no-argument callback that passes the holder to
 * a static handler.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

class ProfileCallback6(@JvmField val state: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$khqQCwS9MzJecqjzpw9zB9XdT60`(state)
    }
}
