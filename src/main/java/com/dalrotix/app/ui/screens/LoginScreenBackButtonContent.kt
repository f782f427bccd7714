/*
 * Draws a small back control, a text button with a gray arrow icon and label, that calls the
 * supplied onClick when pressed and gets its D-pad focus behaviour from tvDpadFocusable.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.util.tvDpadFocusable

/**
 * The textGray value tints both the icon and the label, so callers set the colour of the whole
 * control with one value.
 */
@Composable
fun BackButton(onClick: () -> Unit, textGray: Color) {
    TextButton(
        onClick = onClick,
        modifier = Modifier
            .tvDpadFocusable(
                shape = RoundedCornerShape(10.dp),
                scaleOnFocus = 1.03f
            )
            .padding(bottom = 16.dp)
    ) {
        Icon(Icons.Default.ArrowBack, contentDescription = "Voltar", modifier = Modifier.size(16.dp), tint = textGray)
        Spacer(modifier = Modifier.width(6.dp))
        Text("Voltar", fontSize = 12.sp, color = textGray)
    }
}
