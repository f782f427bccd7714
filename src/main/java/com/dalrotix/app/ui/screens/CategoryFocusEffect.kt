/*
 * DisposableEffect body that registers a category row's FocusRequester under its index in the
 * shared map. It returns a CategoryFocusDisposable built from the same three values, so disposal
 * removes only this entry.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.focus.FocusRequester

class CategoryFocusEffect(
    private val categoryItemFocusRequesters: HashMap<Int, FocusRequester>,
    private val index: Int,
    private val catItemRequester: FocusRequester
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(p1: DisposableEffectScope): DisposableEffectResult {
        // Overwrites any requester already stored for this index.
        categoryItemFocusRequesters[index] = catItemRequester
        return CategoryFocusDisposable(categoryItemFocusRequesters, index, catItemRequester)
    }
}
