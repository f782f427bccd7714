/*
 * Lazy-list content builder holding an untyped item list, a one-argument function and an int
 * state; each call sends these and the scope to PlayerScreenLambdas.lambda8.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState

internal class PlayerScreenLambda8(
    private val items: List<Any?>,
    private val function: Function1<Any?, Unit>,
    private val state: MutableIntState
) : Function1<LazyListScope?, Unit?> {
    override fun invoke(it: LazyListScope?): Unit? {
        return PlayerScreenLambdas.lambda8(items, function, state, it)
    }
}
