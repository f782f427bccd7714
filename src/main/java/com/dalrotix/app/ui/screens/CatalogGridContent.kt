/*
 * Packages the grid's items, its first-card focus requester and the two D-pad callbacks as a
 * LazyGridScope function. This lets it be passed directly as grid content, and on invocation it
 * forwards everything to buildCatalogGrid.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.StremioMetaItem

internal class CatalogGridContent(
    private val items: List<StremioMetaItem>,
    private val firstGridCardRequester: FocusRequester,
    private val dpadPrevious: kotlin.jvm.functions.Function1 <kotlin.Int, kotlin.Unit>,
    private val dpadNext: kotlin.jvm.functions.Function1 <kotlin.Int, kotlin.Unit>,
) : kotlin.jvm.functions.Function1 <androidx.compose.foundation.lazy.grid.LazyGridScope, kotlin.Unit> {
    override operator fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridScope): kotlin.Unit = buildCatalogGrid(items, firstGridCardRequester, dpadPrevious, dpadNext, scope)
}
