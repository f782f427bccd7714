/*
 * Renders one genre chip's name, orange when it is the selected genre and grey otherwise. The
 * padding, 11.5 sp size and semibold weight match AllGenresLabel, so all genre chips share one
 * look.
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

@Composable private fun GenreLabel(isSelected: Boolean, genreName: String) { Text(text = genreName, modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = if (isSelected) orangePrimary else Color(0xFFB5BECE), fontSize = 11.5.sp, fontWeight = FontWeight.SemiBold) }
