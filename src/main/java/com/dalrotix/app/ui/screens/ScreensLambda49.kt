/*
 * Captures everything screensLambda49 takes: the series, the selected episode, a season index, the
 * streams, a progress Float, a play FocusRequester, five callbacks and three change masks. It
 * replays them whenever the Composer invokes it. Because the values are kept in fields, the
 * runtime can repeat the call with exactly the arguments of the first one.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamSource

internal class ScreensLambda49(
  private val item: SeriesItem,
  private val selectedEpisode: EpisodeItem,
  private val seasonIndex: Int,
  private val streams: List<StreamSource>,
  private val progress: Float,
  private val headerPlayFocusRequester: FocusRequester,
  private val onOpenSeries: () -> Unit,
  private val onSecondaryDetails: () -> Unit,
  private val onSelectEpisode: () -> Unit,
  private val onTrailer: () -> Unit,
  private val onPlay: () -> Unit,
  private val `$changed`: Int,
  private val `$changed1`: Int,
  private val `$changed2`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * All three masks are passed in order after onPlay and before the Composer and int supplied by
   * the runtime.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda49(item,
      selectedEpisode, seasonIndex, streams, progress, headerPlayFocusRequester, onOpenSeries,
      onSecondaryDetails, onSelectEpisode, onTrailer, onPlay, `$changed`, `$changed1`, `$changed2`,
      p0, p1)
}
