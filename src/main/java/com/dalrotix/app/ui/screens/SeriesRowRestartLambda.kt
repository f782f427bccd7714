/*
 * Keeps a row's items, category title, play callback, optional modifier and the $changed and
 * $default integers so a (Composer, Int) call hands them all to seriesRowRestart, composer and
 * integer last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class SeriesRowRestartLambda(
  private val `$items`: List<*>,
  private val `$categoryTitle`: String,
  private val `$onPlayItem`: Function1<*, *>,
  private val `$modifier`: Modifier?,
  private val `$changed`: Int,
  private val `$default`: Int,
) : (Composer, Int) -> Any {
  override operator fun invoke(
    p1: Composer,
    p2: Int,
  ): Any = seriesRowRestart(`$items`,
		`$categoryTitle`,
		`$onPlayItem`,
		`$modifier`,
		`$changed`,
		`$default`,
		p1,
		p2)
}
