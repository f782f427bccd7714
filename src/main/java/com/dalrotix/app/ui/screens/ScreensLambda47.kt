/*
 * Holds a MovieItem, its focused and selected flags, three callbacks, and the dirty and changed
 * masks, so the Composer can call screensLambda47 again.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import com.dalrotix.app.data.model.ContentType
import com.dalrotix.app.data.model.MovieItem

internal class ScreensLambda47(
  private val item: MovieItem,
  private val focused: Boolean,
  private val selected: Boolean,
  private val `$dirty`: Int,
  private val epg: (String, String, ContentType) -> Unit,
  private val catchup: (MovieItem) -> Unit,
  private val fav: (MovieItem) -> Unit,
  private val `$dirty1`: Int,
  private val `$changed`: Int
) : Function2<Composer, Int, Unit> {
  /**
   * The dirty masks are split around the callbacks: `$dirty` follows selected, and `$dirty1`
   * follows fav, which matches screensLambda47's parameter order.
   */
  public override operator fun invoke(p0: Composer, p1: Int) = screensLambda47(item, focused,
      selected, `$dirty`, epg, catchup, fav, `$dirty1`, `$changed`, p0, p1)
}
