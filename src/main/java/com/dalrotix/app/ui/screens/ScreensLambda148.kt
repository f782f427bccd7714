/*
 * Handles a chosen Uri like its subtitle-link neighbour. This one passes the extra link list
 * state, a Context, the selected-language state and a Boolean state to a more deeply nested
 * ScreensKt helper.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

class ScreensLambda148(
    val `$extraLinks`: MutableState<List<SubtitleLink>>,
    val `$context`: Context,
    val `$selectedSubtitleLanguage`: MutableState<String?>,
    val `$$delegate_2`: MutableState<Boolean>
) : Function1<Uri, Unit> {
  /**
   * The Uri goes last, after all captured values.
   */
  override fun invoke(uri: Uri) {
    ScreensKt.`PlayerScreen$lambda$114$lambda$113$lambda$112`(`$extraLinks`, `$context`,
        `$selectedSubtitleLanguage`, `$$delegate_2`, uri)
  }
}
