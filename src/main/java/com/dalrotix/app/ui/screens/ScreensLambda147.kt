/*
 * Handles a chosen Uri by passing it to a ScreensKt helper. It sends the Uri along with the
 * subtitle link list state, a Context, the selected-language state and a Boolean state.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

class ScreensLambda147(
    val `$subtitleLinks`: MutableState<List<SubtitleLink>>,
    val `$context`: Context,
    val `$selectedSubtitleLanguage`: MutableState<String?>,
    val `$$delegate_1`: MutableState<Boolean>
) : Function1<Uri, Unit> {
  /**
   * The Uri goes last in the call, after every captured value.
   */
  override fun invoke(uri: Uri) {
    ScreensKt.`PlayerScreen$lambda$114$lambda$113`(`$subtitleLinks`, `$context`,
        `$selectedSubtitleLanguage`, `$$delegate_1`, uri)
  }
}
