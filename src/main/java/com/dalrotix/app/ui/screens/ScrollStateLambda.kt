/*
 * Exposes a LazyListState as a function object that delegates to homeScreenScrollLambda.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState

private class ScrollStateLambda(private val state: LazyListState) : () -> Any? {
    override fun invoke() = homeScreenScrollLambda(state)
}
