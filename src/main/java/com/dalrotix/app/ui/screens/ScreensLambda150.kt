/*
 * Forwards player control content to a ScreensKt helper. This content is a skip-intro flag and
 * action, four composable slots and two dirty Ints, with the Composer and Int from the call
 * appended last.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

class ScreensLambda150(
    val `$canSkipIntroPlayer`: Boolean,
    val `$onSkipIntroPlayer`: () -> Unit,
    val `$aspectRatio`: Function2<Composer?, Int, Unit>,
    val `$fullscreen`: Function2<Composer?, Int, Unit>,
    val `$intro`: Function4<RowScope?, Composer?, Int?, Int, Unit>,
    val `$forward`: Function2<Composer?, Int, Unit>,
    val `$$dirty`: Int,
    val `$$dirty1`: Int
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    ScreensKt.`PlayerScreen$lambda$115`(`$canSkipIntroPlayer`, `$onSkipIntroPlayer`,
        `$aspectRatio`, `$fullscreen`, `$intro`, `$forward`, `$$dirty`,
        `$$dirty1`, p1, p2)
  }
}
