/*
 * Captures a LiveChannel, two FocusRequesters named epg and catchup, a fav callback and two change
 * masks, and forwards them with the Composer and int to screensLambda51.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import com.dalrotix.app.data.model.LiveChannel

internal class ScreensLambda51(
  private val ch: LiveChannel,
  private val epg: FocusRequester,
  private val catchup: FocusRequester,
  private val fav: () -> Unit,
  private val `$changed`: Int,
  private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda51(ch, epg, catchup,
      fav, `$changed`, `$changed1`, p0, p1)
}
