/*
 * Captures the item, flags, actions, index and modifier of a series card. When invoked, it draws
 * SeriesMediaCard again through recompose with the given composer and flags.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.dalrotix.app.data.model.SeriesItem

/** Re-runs the series poster card composable with its captured arguments. */
class RestartSeriesPosterCardLambda(
    @JvmField val item: SeriesItem?,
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
            // The item must be non-null or !! throws. Only the first action gets a no-op fallback;
            // the second action is passed on as it is and may be null.
            SeriesMediaCard(item!!, firstFlag, firstAction ?: {}, secondAction, secondFlag, index, modifier ?: Modifier)
        }
}
