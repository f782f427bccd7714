/*
 * Adapts startCheckout into a no-argument function that forwards the captured context, coroutine
 * scope, profile state and checkout result state on each call.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

private class CheckoutLambda(
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: State<ProfileSharedState>,
    private val resultState: MutableState<CheckoutCallbackResult>,
) : () -> Unit {
    override fun invoke() = startCheckout(context, scope, state, resultState)
}
