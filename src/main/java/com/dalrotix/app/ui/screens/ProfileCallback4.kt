/*
 * Captures a no-argument callback plus a mutable long state and an int state, forwarding all three
 * to a static handler; the state holders themselves are passed, so they stay shared.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState

class ProfileCallback4(@JvmField val function: Function0<Unit>, @JvmField val longState: MutableLongState, @JvmField val intState: MutableIntState) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$WaDguUO_HJ_2iM1uVIWZZ_PhEd4`(function, longState, intState)
    }
}
