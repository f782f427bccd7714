/*
 * Shows the given message string as a plain Material 3 Text.
 */
package com.dalrotix.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ErrorMessageText(msg: String) {
    Text(msg)
}
