/*
 * Holds a callback and, when run with a DisposableEffectScope, forwards both to
 * callbackDisposableEffect, returning that result.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectScope

class MoviesScreenLambda8(val callback: Function1<*, *>) : Function1<DisposableEffectScope, Any?> {
    override fun invoke(scope: DisposableEffectScope): Any? {
        return callbackDisposableEffect(callback, scope)
    }
}
