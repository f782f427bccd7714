/*
 * Captures a channel list, the selected channel id, a selection callback, three FocusRequesters, a
 * miniPlayer callback and a Modifier, so the Composer can re-run screensLambda44 with the same
 * inputs. The instance performs no logic of its own, so any change to the channels or the
 * selection needs a new instance.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.LiveChannel

internal class ScreensLambda44(
  private val channels: List<LiveChannel>,
  private val selectedChannelId: Int,
  private val onSelect: (LiveChannel) -> Unit,
  private val firstItemFocusRequester: FocusRequester,
  private val searchFocusRequester: FocusRequester,
  private val categoryFocusRequester: FocusRequester,
  private val miniPlayer: () -> Unit,
  private val modifier: Modifier,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * Each call passes the two change masks after the captured values and before the Composer and
   * int supplied at call time.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda44(channels,
      selectedChannelId, onSelect, firstItemFocusRequester, searchFocusRequester,
      categoryFocusRequester, miniPlayer, modifier, `$changed`, `$changed1`, p0, p1)
}
