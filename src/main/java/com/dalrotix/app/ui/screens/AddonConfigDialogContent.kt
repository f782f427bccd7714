/*
 * Renders the body of the addon URL dialog: an instruction line, a single-line URL field and a
 * card for each preset. The field and the preset cards share one caller-owned
 * MutableState<String>. Typing writes it, and clicking a preset replaces it with that preset's
 * URL. Whoever holds the state therefore sees the latest value from either source.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Each preset pair is (display name, URL to write). urlText is not copied locally, so this class
 * both reads and writes the caller's state.
 */
private class AddonConfigDialogContent(
    val presets: List<Pair<String, String>>,
    val urlText: MutableState<String>,
) {
    /**
     * Being an operator invoke, an instance can be called like a composable function. Each
     * recomposition re-reads urlText.value, so changes made outside show up in the field.
     */
    @Composable
    operator fun invoke() {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = "Insira a URL do manifesto Stremio (/manifest.json) ou arquivo JSON dinâmico:",
                fontSize = 12.5.sp,
                color = Color(
                    0xFFB0B0B0
                )
            )
            Spacer(
                modifier = Modifier.height(10.dp)
            )
            // The field is controlled: it shows urlText.value and writes every edit back. A preset
            // click that replaces the state therefore also replaces the visible text. singleLine
            // keeps a long URL on one line.
            OutlinedTextField(
                value = urlText.value,
                onValueChange = {
                    urlText.value = it
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                placeholder = { Text("https://addon.example/manifest.json") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color(
                        0xFF10121A
                    ),
                    unfocusedContainerColor = Color(
                        0xFF10121A
                    ),
                    focusedBorderColor = orangePrimary,
                    unfocusedBorderColor = Color(
                        0x33FFFFFF
                    )
                )
            )
            Spacer(
                modifier = Modifier.height(14.dp)
            )
            Text(
                text = "Pré-configurados:",
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                fontSize = 12.sp
            )
            Spacer(
                modifier = Modifier.height(6.dp)
            )
            // Cards follow list order; with an empty list only the heading is shown. Clicking a
            // card overwrites any typed text with its url rather than appending to it. The same 8
            // dp corner shape is given to tvDpadFocusable and to Surface so their corners match.
            presets.forEach { (name, url) ->
                Surface(
                    modifier = Modifier.fillMaxWidth()
                        .padding(
                            horizontal = 0.dp, vertical = 3.dp
                        )
                        .tvDpadFocusable(
                            shape = RoundedCornerShape(8.dp),
                            scaleOnFocus = 1.03f
                        )
                        .clickable(onClick = {
                            urlText.value = url
                        }),
                    shape = RoundedCornerShape(8.dp),
                    color = Color(
                        0xFF222636
                    ),
                    border = BorderStroke(1.dp, Color(0x22FFFFFF))
                ) {
                    com.dalrotix.app.ui.screens.presetLabel(name)
                }
            }
        }
    }
}

/** A preset's name inside its card. */
@Composable
internal fun presetLabel(name: String) {
    // The padding is on the label, not the card, so the clickable Surface spans the full width
    // while the text stays inset.
    Text(
        text = name,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold
    )
}
