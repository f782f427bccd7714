/*
 * Holds one LiveChannel's display inputs (category and selection flags, status text, elapsed
 * milliseconds) with its content and callbacks, and draws them through channelItemContent.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.LiveChannel

class ScreensKtExternalSyntheticLambda104(
    @JvmField val channel: LiveChannel,
    @JvmField val isCategory: Boolean,
    @JvmField val isSelected: Boolean,
    @JvmField val statusText: String,
    @JvmField val elapsedMs: Long,
    @JvmField val content: Function3<*, *, *, *>,
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val onFocus: Function1<*, *>,
    @JvmField val flags: Int,
    @JvmField val defaultFlags: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // The captured flags and defaultFlags Ints go ahead of the runtime Composer and change
        // mask.
        return channelItemContent(channel, isCategory, isSelected, statusText, elapsedMs, content, onSelect, onFocus, flags, defaultFlags, composer, changed)
    }
}
