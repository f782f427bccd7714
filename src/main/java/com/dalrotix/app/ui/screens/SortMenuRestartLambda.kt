/*
 * Captures the list of sort option strings, the current option, a change callback, an optional
 * modifier and the $changed and $default integers, forwarding them with the composer and integer
 * to sortMenuRestart.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class SortMenuRestartLambda(
  private val `$items`: List<String>,
  private val `$currentSortOption`: String,
  private val `$onSortChange`: Function1<*, *>,
  private val `$modifier`: Modifier?,
  private val `$changed`: Int,
  private val `$default`: Int,
) : (Composer, Int) -> Any {
  override operator fun invoke(
    p1: Composer,
    p2: Int,
  ): Any = sortMenuRestart(`$items`,
		`$currentSortOption`,
		`$onSortChange`,
		`$modifier`,
		`$changed`,
		`$default`,
		p1,
		p2)
}
