/*
 * Handles the choice of one StreamSource for a series episode. It keeps the play and dismiss
 * callbacks, the series, the episode, the full stream list, the launchSource state and a Context.
 * It passes all of them, together with the chosen source, to screensLambda56.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.EpisodeItem
import com.dalrotix.app.data.model.SeriesItem
import com.dalrotix.app.util.StreamSource

internal class ScreensLambda56(
  private val onPlay: (String, String, ContentType, Long) -> Unit,
  private val item: SeriesItem,
  private val episode: EpisodeItem,
  private val onDismiss: () -> Unit,
  private val streams: List<StreamSource>,
  private val launchSource: MutableState<StreamSource?>,
  private val context: Context
) : Function1<StreamSource, Unit> {
  /**
   * launchSource is the same MutableState object the caller holds, not a copy, and the chosen
   * source is appended as the last argument.
   */
  public override operator fun invoke(choice: StreamSource): Unit = screensLambda56(onPlay, item,
      episode, onDismiss, streams, launchSource, context, choice)
}
