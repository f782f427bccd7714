/*
 * Freezes the inputs for one series episode: the series, the selected episode, its stream sources,
 * play and dismiss callbacks, three FocusRequesters and a Modifier. This lets the Composer call
 * screensLambda41 again with identical arguments. Nothing is recomputed here, because every invoke
 * passes the same captured objects.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamSource

internal class ScreensLambda41(
  private val item: SeriesItem,
  private val selectedEpisode: EpisodeItem,
  private val streams: List<StreamSource>,
  private val onPlay: () -> Unit,
  private val streamQuality: FocusRequester,
  private val playFocusRequester: FocusRequester,
  private val cancelFocusRequester: FocusRequester,
  private val onDismiss: () -> Unit,
  private val modifier: Modifier,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * Argument order matters here: the captured values come first, then `$changed` and `$changed1`,
   * then the Composer and int received at call time.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda41(item,
      selectedEpisode, streams, onPlay, streamQuality, playFocusRequester, cancelFocusRequester,
      onDismiss, modifier, `$changed`, `$changed1`, p0, p1)
}
