/*
 * Captures the arguments for CachedCoilPoster and draws it again through recompose when invoked
 * with a composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Re-runs the two-text card composable with its captured arguments. */
class RestartMediaCardTextLambda(
    @JvmField val firstText: String?,
    @JvmField val secondText: String?,
    @JvmField val flag: Boolean,
    @JvmField val modifier: Modifier?,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : (Composer, Int) -> Any? {
    /**
     * The first text stays nullable, while a null second text becomes an empty string. A null
     * modifier falls back to the empty Modifier.
     */
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) { CachedCoilPoster(firstText, secondText.orEmpty(), flag, modifier ?: Modifier) }
}
