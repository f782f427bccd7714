/*
 * Callback that forwards a possibly null Intent activity-result launcher, captured once at
 * construction, to PlayerScreenLambdas.lambda14.
 */
package com.dalrotix.app.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult

internal class PlayerScreenLambda14(private val launcher: ManagedActivityResultLauncher<Intent?, ActivityResult?>?) : Function0<Unit> {
    override fun invoke(): Unit {
        return PlayerScreenLambdas.lambda14(launcher)
    }
}
