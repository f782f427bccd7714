/*
 * Holds one LazyGridState and calls resetGridScroll on it each time it is invoked.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

public class ResetGridScrollAction(private val state: LazyGridState) : () -> Any? {
    public override fun invoke(): Any? = resetGridScroll(state)

}
