/*
 * Bundles a TvContentFocusRegistry, a no-argument function and a MutableState into one callback,
 * and invoking it passes all three to onContentFocusAction.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

import com.dalrotix.app.util.TvContentFocusRegistry

public class DalroTixAppLambda1(
    private val registry: TvContentFocusRegistry,
    private val function: Function0<*>,
    private val state: MutableState<*>,
) : Function0<Unit> {

    override fun invoke() {
        return onContentFocusAction(registry, function, state)
    }
}
