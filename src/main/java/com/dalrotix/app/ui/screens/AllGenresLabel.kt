/*
 * Renders the fixed text of the "all genres" chip, orange when that filter is active and grey
 * otherwise. Its padding, size and weight match GenreLabel, so both kinds of chip look alike.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary

@Composable internal fun AllGenresLabel(isAll: Boolean) { Text(text = "Todos os gêneros", modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = if (isAll) orangePrimary else Color(0xFFB5BECE), fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold) }
