/*
 * Binds a CoroutineScope and a Context into a no-argument callback that forwards both to a static
 * handler; ProfileCallback18 has the same shape.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import kotlinx.coroutines.CoroutineScope

class ProfileCallback16(@JvmField val scope: CoroutineScope, @JvmField val context: Context) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$ClFLvetLy0MhD4eewVAopn_EuyI`(scope, context)
    }
}
