/*
 * Captures the same CoroutineScope and Context pair as ProfileCallback16 but forwards them to a
 * different static handler when invoked.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import kotlinx.coroutines.CoroutineScope

class ProfileCallback18(@JvmField val scope: CoroutineScope, @JvmField val context: Context) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$_l6Wwywo0DDEpl5bZx_OTVwfbSc`(scope, context)
    }
}
