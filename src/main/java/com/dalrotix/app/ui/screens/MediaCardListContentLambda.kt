/*
 * Composable content that shows TvActiveSeriesCarouselMetadataStrip for the captured items and
 * text, run through recompose with the caller's composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.SeriesItem

/** Composable content built from the captured list and text. */
class MediaCardListContentLambda(
    @JvmField val items: List<*>?,
    @JvmField val text: String?,
    @JvmField val firstValue: Int,
    @JvmField val secondValue: Int
) : (Composer, Int) -> Any? {
    /**
     * The list cast is unchecked, so an element that is not a SeriesItem fails only when read as
     * one; a null list throws here.
     */
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) { TvActiveSeriesCarouselMetadataStrip(items as List<SeriesItem>, text) }
}
