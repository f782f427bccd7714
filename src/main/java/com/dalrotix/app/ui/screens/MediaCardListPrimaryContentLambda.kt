/*
 * Composable content that shows TvActiveMovieCarouselMetadataStrip for the captured items and
 * text, run through recompose with the caller's composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.MovieItem

/** Composable content built from the captured list and text. */
class MediaCardListPrimaryContentLambda(
    @JvmField val items: List<*>?,
    @JvmField val text: String?,
    @JvmField val firstValue: Int,
    @JvmField val secondValue: Int
) : (Composer, Int) -> Any? {
    /**
     * The list cast is unchecked, so an element that is not a MovieItem fails only when read as
     * one; a null list throws here.
     */
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) { TvActiveMovieCarouselMetadataStrip(items as List<MovieItem>, text) }
}
