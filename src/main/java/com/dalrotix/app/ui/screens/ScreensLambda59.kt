/*
 * Captures a series, its first episode, an optional history entry, a select callback, and a play
 * callback that takes two Strings, a ContentType and a Long. It also holds two change masks, and
 * replays all of these into screensLambda59 whenever the Composer calls it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.HistoryItem
import com.dalrotix.app.data.model.SeriesItem

internal class ScreensLambda59(
  private val item: SeriesItem,
  private val firstEpisode: EpisodeItem,
  private val history: HistoryItem?,
  private val onSelect: () -> Unit,
  private val onPlay: (String, String, ContentType, Long) -> Unit,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * history may be null and is forwarded as it is, since no default value is substituted here.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda59(item,
      firstEpisode, history, onSelect, onPlay, `$changed`, `$changed1`, p0, p1)
}
