package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Targets of the Screens.kt lambda classes that several screens share.

/**
 * Runs [content] in [composer], the way a composable's restart lambda re-runs it when its scope
 * recomposes. A composable lambda is compiled to a (Composer, Int) function, which this calls.
 */
@Suppress("UNCHECKED_CAST")
internal fun recompose(composer: Composer, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer, changed)
}
