/*
 * Forwards a chosen AppNavTab and the held state to RenderHomeScreenContent.onNavTabSelected.
 */
package com.dalrotix.app.ui

import androidx.compose.runtime.MutableState

class NavTabSelectHandler(private val state: MutableState<Any?>) : Function1<AppNavTab, Unit> {
    override fun invoke(p1: AppNavTab) {
        RenderHomeScreenContent.onNavTabSelected(state, p1)
    }
}
