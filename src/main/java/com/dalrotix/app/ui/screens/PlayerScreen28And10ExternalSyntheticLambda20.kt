/*
 * Turns a stored Function0 and a MutableIntState into a no-argument function that passes both to
 * PlayerScreen28And10 and returns its result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableIntState

public class PlayerScreen28And10ExternalSyntheticLambda20(@JvmField val function0: Function0<*>, @JvmField val mutableIntState: MutableIntState) : Function0<Any?> {

    override fun invoke(): Any? {
        return PlayerScreen28And10.r8Lambda_nhjQPvTBxs1IIMQUkWwEvCItuys(function0, mutableIntState)
    }
}
