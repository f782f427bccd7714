package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale

/**
 * URL, icon, modifier and content scale may be null and are passed on as given, followed by the
 * flags, Composer and Int.
 */
class PosterImageRestartLambda(
  private val `$url`: String?,
  private val `$icon`: ImageVector?,
  private val `$modifier`: Modifier?,
  private val `$contentScale`: ContentScale?,
  private val `$crossfade`: Boolean,
  private val `$changed`: Int,
  private val `$default`: Int,
) : (Composer, Int) -> Any {
  override operator fun invoke(
    p1: Composer,
    p2: Int,
  ): Any = posterImageRestart(`$url`, `$icon`, `$modifier`, `$contentScale`, `$crossfade`,
      `$changed`, `$default`, p1, p2)
}
