package com.dalrotix.app.ui.screens

import androidx.compose.runtime.MutableState
import com.dalrotix.app.util.TvHorizontalCardWindow

/** `() -> Boolean`: in TV mode, true only while the card index is near the visible window. */
internal class ShouldRenderLogo(
    private val horizontalWindow: TvHorizontalCardWindow?,
    private val index: Int,
    private val isTvMode: MutableState<Boolean>,
) : () -> Boolean {
    /**
     * Outside TV mode, or with no window, logos always render. Only TV mode limits them to
     * near-visible indices.
     */
    override fun invoke(): Boolean =
        !isTvMode.value || horizontalWindow == null || horizontalWindow.isIndexNearVisible(index)
}
