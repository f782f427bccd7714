/*
 * Maps each list index to a key computed from the tab at that index.
 */
package com.dalrotix.app.ui.components

import com.dalrotix.app.ui.viewmodel.ProviderFilterTab

class StreamsSectionItemKey(
    private val key: (ProviderFilterTab) -> Any,
    private val items: List<ProviderFilterTab>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
