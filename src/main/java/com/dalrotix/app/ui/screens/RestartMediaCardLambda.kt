/*
 * Captures the arguments of a carousel item metadata strip. When invoked, it draws
 * TvActiveCarouselItemMetadataStrip again through recompose with the given composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Re-runs the media card composable with its captured arguments. */
class RestartMediaCardLambda(
    @JvmField val firstText: String?,
    @JvmField val secondText: String?,
    @JvmField val thirdText: String?,
    @JvmField val fourthText: String?,
    @JvmField val fifthText: String?,
    @JvmField val flag: Boolean,
    @JvmField val modifier: Modifier?,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) {
            // A null first text becomes an empty string and a null modifier becomes the empty
            // Modifier companion. The second through fifth texts stay nullable and are passed on
            // as they are.
            TvActiveCarouselItemMetadataStrip(firstText.orEmpty(), secondText, thirdText, fourthText, fifthText, flag, modifier ?: Modifier)
        }
}
