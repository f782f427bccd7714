/*
 * Captures a series item, favorite flag, episode list, the three callbacks and the $changed and
 * $default integers so a later (Composer, Int) call passes them to seriesDetailRestart, the
 * composer and integer appended last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

import com.dalrotix.app.data.model.SeriesItem

class SeriesDetailRestartLambda(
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
  ): Any = seriesDetailRestart(`$item`,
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
