/*
 * Stores the spacing, padding, list state, three flags, content and the changed and defaults masks
 * of a chip row call. When invoked, it hands them in that order, then the given Composer and
 * flags, to multiSelectableChipRowRestart.
 */
package com.dalrotix.app.util

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer

class TvUiUtilsKtExternalSyntheticLambda4(
    @JvmField val spacing: Float,
    @JvmField val padding: Float,
    @JvmField val listState: LazyListState,
    @JvmField val firstOption: Boolean,
    @JvmField val secondOption: Boolean,
    @JvmField val thirdOption: Boolean,
    @JvmField val content: Function2<Composer, Int, Unit>,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changedFlags: Int): Any? {
        return multiSelectableChipRowRestart(spacing, padding, listState, firstOption, secondOption, thirdOption, content, changed, defaults, composer, changedFlags)
    }
}
