/*
 * Captures a ProfileViewModel, a Context and another no-argument callback, and on each call passes
 * all three to a static handler, the inner callback included.
 */
package com.dalrotix.app.ui.screens

import android.content.Context

import com.dalrotix.app.ui.viewmodel.ProfileViewModel

class ProfileCallback2(@JvmField val model: ProfileViewModel, @JvmField val context: Context, @JvmField val function: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        return `ProfileScreenKt$ProfileScreen$5`.`$r8$lambda$OaewQw8dF5iwTFN9Mvbq5pO9eJQ`(model, context, function)
    }
}
