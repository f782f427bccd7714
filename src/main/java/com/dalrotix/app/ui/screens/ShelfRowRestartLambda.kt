/*
 * Captures one shelf row's items, index, non-null LazyListState, query, visible ids, language
 * buckets, callbacks and optional modifier, plus $changed, $changed1 and $default, for a later
 * (Composer, Int) call to shelfRowRestart.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ShelfRowRestartLambda(
  private val `$items`: List<*>,
  private val `$index`: Int,
  private val `$shelfState`: LazyListState,
  private val `$query`: String,
  private val `$visibleIds`: Set<*>,
  private val `$languageBuckets`: Map<*, *>,
  private val `$scrollRight`: Function0<*>,
  private val `$card`: Function3<*, *, *, *>,
  private val `$openEntry`: Function1<*, *>,
  private val `$openPrefiltered`: Function1<*, *>,
  private val `$modifier`: Modifier?,
  private val `$changed`: Int,
  private val `$changed1`: Int,
  private val `$default`: Int,
) : (Composer, Int) -> Any {
  /**
   * Forwarding order puts scrollRight ahead of card, openEntry and openPrefiltered; both integers
   * $changed and $changed1 precede $default, and the composer and integer follow it.
   */
  override operator fun invoke(
    p1: Composer,
    p2: Int,
  ): Any = shelfRowRestart(`$items`,
		`$index`,
		`$shelfState`,
		`$query`,
		`$visibleIds`,
		`$languageBuckets`,
		`$scrollRight`,
		`$card`,
		`$openEntry`,
		`$openPrefiltered`,
		`$modifier`,
		`$changed`,
		`$changed1`,
		`$default`,
		p1,
		p2)
}
