/*
 * Composes the stored placeholder string as hint text.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

// Single-line placeholder of the search field.
internal class GlobalSearchPlaceholder(
    private val placeholderText: String
) {
  @Composable
  fun invoke() {
    // Ellipsis with one line cuts long hints short instead of wrapping them.
    Text(placeholderText, overflow=TextOverflow.Ellipsis, maxLines=1)
  }
}
