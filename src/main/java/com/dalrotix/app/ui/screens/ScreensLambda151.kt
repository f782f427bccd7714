/*
 * Forwards a section title and its changed Int, plus the call-time Composer and Int, to a
 * SectionTitle helper.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer

class ScreensLambda151(
    val `$title`: String,
    val `$$changed`: Int
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    ScreensKt.`SectionTitle$lambda$10`(`$title`, `$$changed`, p1, p2)
  }
}
