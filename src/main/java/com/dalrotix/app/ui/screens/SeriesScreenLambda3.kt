/*
 * Has the shape of a DisposableEffect body. When the effect starts, it passes two Boolean
 * callbacks and the effect scope to seriesScreenAction10. The DisposableEffectResult that call
 * returns supplies the cleanup that Compose runs when the effect leaves composition or restarts.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class SeriesScreenLambda3(
    private val onCategoryRevalidation: (Boolean) -> Unit,
    private val onPlayerRevalidation: (Boolean) -> Unit,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(p1: DisposableEffectScope) = seriesScreenAction10(onCategoryRevalidation, onPlayerRevalidation, p1)
}
