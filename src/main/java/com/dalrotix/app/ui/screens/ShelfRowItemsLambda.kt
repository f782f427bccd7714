/*
 * Bundles a shelf's items, its index, the visible id set, query, language buckets and the card,
 * open and scroll callbacks for a lazy list's item-building block.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

class ShelfRowItemsLambda(
  private val `$items`: List<*>,
  private val `$index`: Int,
  private val `$visibleIds`: Set<*>,
  private val `$query`: String,
  private val `$languageBuckets`: Map<*, *>,
  private val `$card`: Function3<*, *, *, *>,
  private val `$openEntry`: Function1<*, *>,
  private val `$openPrefiltered`: Function1<*, *>,
  private val `$scrollRight`: Function0<*>,
) : (LazyListScope) -> Any {
  /**
   * Argument order differs from ShelfRowRestartLambda, with visibleIds before query and
   * scrollRight last.
   */
  override operator fun invoke(p1: LazyListScope): Any =
    shelfRowItems(`$items`,
		`$index`,
		`$visibleIds`,
		`$query`,
		`$languageBuckets`,
		`$card`,
		`$openEntry`,
		`$openPrefiltered`,
		`$scrollRight`,
		p1)
}
