/*
 * Binds a MutableState so that a call with a Boolean forwards both to PlayerScreen28And10 and
 * returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState

public class PlayerScreen28And10ExternalSyntheticLambda35(@JvmField val mutableState: MutableState<*>) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return PlayerScreen28And10.r8Lambda_XPHYvpkhILncz08iO0SejmDHn9M(mutableState, obj as Boolean)
    }
}
