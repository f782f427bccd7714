/*
 * Adapts a Long-to-ContentTransform function by passing each value straight to onLongValueChanged.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.ContentTransform

internal class PlayerScreen14Lambda0 : Function1<Long, ContentTransform> {
    override operator fun invoke(value: Long): ContentTransform = onLongValueChanged(value)
}
