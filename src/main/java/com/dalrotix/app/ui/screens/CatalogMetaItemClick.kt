/*
 * Binds one meta item and the two D-pad callbacks into a no-argument click handler that calls
 * onMetaItemClick with them.
 */
package com.dalrotix.app.ui.screens

import com.dalrotix.app.data.model.StremioMetaItem

internal class CatalogMetaItemClick(
    private val item: StremioMetaItem,
    private val dpadPrevious: kotlin.jvm.functions.Function1 <kotlin.Int, kotlin.Unit>,
    private val dpadNext: kotlin.jvm.functions.Function1 <kotlin.Int, kotlin.Unit>,
) : kotlin.jvm.functions.Function0 <kotlin.Unit> {
    override operator fun invoke() = onMetaItemClick(item, dpadPrevious, dpadNext)
}
