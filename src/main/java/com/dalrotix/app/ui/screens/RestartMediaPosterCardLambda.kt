/*
 * Captures the item, flags, actions, index and modifier of a movie card. When invoked, it draws
 * MovieMediaCard again through recompose with the given composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dalrotix.app.data.model.MovieItem

/** Re-runs the media poster card composable with its captured arguments. */
class RestartMediaPosterCardLambda(
    @JvmField val item: MovieItem?,
    @JvmField val firstFlag: Boolean,
    @JvmField val firstAction: (() -> Unit)?,
    @JvmField val secondAction: (() -> Unit)?,
    @JvmField val secondFlag: Boolean,
    @JvmField val index: Int,
    @JvmField val modifier: Modifier?,
    @JvmField val changed: Int,
    @JvmField val defaults: Int
) : (Composer, Int) -> Any? {
    override fun invoke(composer: Composer, flags: Int): Any? =
        recompose(composer, flags) {
            // The item must be non-null, because !! throws otherwise. Missing actions become no-op
            // lambdas and a missing modifier becomes Modifier, so MovieMediaCard receives only
            // non-null callbacks and modifier.
            MovieMediaCard(item!!, firstFlag, firstAction ?: {}, secondAction ?: {}, secondFlag, index, modifier ?: Modifier)
        }
}
