/*
 * Carries one carousel row's inputs and renders them through carouselRow when invoked with a
 * Composer. The inputs are a catalog entry and its carousel item, focus and enabled flags, a list,
 * a selected-key set, six callbacks, and the row index, column count and item count.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.CategoryCarouselItem
import com.dalrotix.app.data.repository.NormalizedCatalogEntry

class ScreensKtExternalSyntheticLambda111(
    @JvmField val entry: NormalizedCatalogEntry,
    @JvmField val item: CategoryCarouselItem,
    @JvmField val isFocused: Boolean,
    @JvmField val funcs: List<*>,
    @JvmField val selectedKeys: Set<*>,
    @JvmField val onLongPress: Function3<*, *, *, *>,
    @JvmField val onItemLongClick: Function1<*, *>,
    @JvmField val onItemKey: Function1<*, *>,
    @JvmField val onFocus: Function1<*, *>,
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val onItemClick: Function2<*, *, *>,
    @JvmField val enabled: Boolean,
    @JvmField val rowIndex: Int,
    @JvmField val columnCount: Int,
    @JvmField val itemCount: Int
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // rowIndex, columnCount and itemCount are all Int and are passed by position. If
        // carouselRow's parameter order changes without this call changing, the counts swap with
        // no compile error.
        return carouselRow(entry, item, isFocused, funcs, selectedKeys, onLongPress, onItemLongClick, onItemKey, onFocus, onSelect, onItemClick, enabled, rowIndex, columnCount, itemCount, composer, changed)
    }
}
