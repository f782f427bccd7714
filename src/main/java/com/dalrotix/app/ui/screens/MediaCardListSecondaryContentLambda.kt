/*
 * Composable content that draws TvActiveSeriesCarouselMetadataStrip from the captured series list
 * and text through recompose, using the supplied composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.SeriesItem

/** Composable content built from the captured list and text. */
class MediaCardListSecondaryContentLambda(
    @JvmField val items: List<*>?,
    @JvmField val text: String?,
    @JvmField val firstValue: Int,
    @JvmField val secondValue: Int
) : (Composer, Int) -> Any? {
    /**
     * A null list throws at the cast, while wrong element types surface only when an element is
     * read as a SeriesItem.
     */
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) { TvActiveSeriesCarouselMetadataStrip(items as List<SeriesItem>, text) }
}
