/*
 * Holds the same eight values, in the same order, as SeriesDetailRestartLambda, but each
 * (Composer, Int) call sends them to seriesHeaderRestart, with the composer and integer after
 * $default. The nullable item is forwarded as given.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import com.dalrotix.app.data.model.SeriesItem

class SeriesHeaderRestartLambda(
  private val `$item`: SeriesItem?,
  private val `$isFavorite`: Boolean,
  private val `$onFavoriteClick`: Function0<*>,
  private val `$episodes`: List<*>,
  private val `$onEpisodeClick`: Function2<*, *, *>,
  private val `$onBack`: Function0<*>,
  private val `$changed`: Int,
  private val `$default`: Int,
) : (Composer, Int) -> Any {
  override operator fun invoke(
    p1: Composer,
    p2: Int,
  ): Any = seriesHeaderRestart(`$item`,
		`$isFavorite`,
		`$onFavoriteClick`,
		`$episodes`,
		`$onEpisodeClick`,
		`$onBack`,
		`$changed`,
		`$default`,
		p1,
		p2)
}
