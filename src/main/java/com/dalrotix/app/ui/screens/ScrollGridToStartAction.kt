/*
 * A zero-argument callback bound to a LazyGridState that runs scrollGridToStart on it on every
 * call.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

public class ScrollGridToStartAction(private val state: LazyGridState) : () -> Any? {
    public override fun invoke(): Any? = scrollGridToStart(state)

}
