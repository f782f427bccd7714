/*
 * Adapts a MutableState into a Boolean-taking function whose calls are forwarded, state first, to
 * PlayerScreen28And10.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda28(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_F8dopZ9PP0X23GUvHRwEhPkxLXQ(mutableState, obj as Boolean)
    }
}
