/*
 * Forwards the IntroSkipFloatingButton arguments to a ScreensKt helper, together with the Composer
 * and Int supplied at call time. These arguments are the two actions, the two intro flags, the
 * modifier and the two changed Ints, and the class matches the (Composer?, Int) function shape.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ScreensLambda144(
    val `$onAction`: () -> Unit,
    val `$onOther`: () -> Unit,
    val `$canSkipIntro`: Boolean,
    val `$skipIntroAlreadyDismissed`: Boolean,
    val `$modifier`: Modifier,
    val `$$changed`: Int,
    val `$$changed1`: Int
) : Function2<Composer?, Int, Unit> {
  override fun invoke(p1: Composer?, p2: Int) {
    ScreensKt.`IntroSkipFloatingButton$lambda$10`(`$onAction`, `$onOther`, `$canSkipIntro`,
        `$skipIntroAlreadyDismissed`, `$modifier`, `$$changed`, `$$changed1`, p1, p2)
  }
}
