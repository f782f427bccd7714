/*
 * Captures an Activity, a Context and a MutableState, so that a no-argument call can hand all
 * three to PlayerScreen28And10 and return whatever it produces.
 */
package com.dalrotix.app.ui.screens

import android.app.Activity
import android.content.Context

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda21(@JvmField val activity: Activity, @JvmField val context: Context, @JvmField val mutableState: MutableState<*>) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda_NjkZQFoLKYgTr_la0BGCoR6xMhg(activity, context, mutableState)
    }
}
