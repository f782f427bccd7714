/*
 * Adapts a span function that takes the span scope, index and meta item into the (scope, index)
 * form a lazy grid uses, looking the item up from the list by index.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.dalrotix.app.data.model.StremioMetaItem

class GridPosterSpan(private val span: Function3<LazyGridItemSpanScope, Int, StremioMetaItem, GridItemSpan>, private val items: List<StremioMetaItem>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
