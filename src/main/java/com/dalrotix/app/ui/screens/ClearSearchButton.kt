/*
 * Shows a clear icon in the search field that empties the shared query state through
 * clearSearchQueryAction.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The button is composed only while the query has text, so an empty field shows no icon and the
 * button disappears as soon as the query is cleared.
 */
@Composable private fun ClearSearchButton(searchQuery: MutableState<String>) { if (searchQuery.value.isNotEmpty()) IconButton(onClick = clearSearchQueryAction(searchQuery)) { Icon(Icons.Default.Clear, contentDescription = "Limpar", tint = Color(0xFF8E8E92), modifier = Modifier.size(18.dp)) } }
