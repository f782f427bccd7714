/*
 * Shows the search box inside an animated visibility block: a small top gap, then a single-line
 * outlined field bound to a shared query state. Any other holder of the same MutableState sees
 * each edit at once, and a value set from outside replaces the text in the field. Trailing-icon
 * behavior is left to SearchTrailingIcon, which is given the same state.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary

/**
 * Holds the query state; the field reads and writes the text straight through it.
 */
internal class SearchFieldContent(private val searchQuery: MutableState<String>) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it is called from within that scope,
     * though the body uses nothing from it.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 8dp gap separates the field from whatever sits above it in the animated block.
            Spacer(Modifier.height(8.dp))
            // Container colors are the same when focused and unfocused, so focus shows only as the
            // border switching to orangePrimary.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                placeholder = { Text("Search", fontSize = 12.sp, color = Color(0xFF666666)) },
                leadingIcon = {
                    Icon(
                        Icons.Default.Search,
                        "Search",
                        tint = Color(0xFF888888),
                        modifier = Modifier.size(18.dp)
                    )
                },
                trailingIcon = {
                    SearchTrailingIcon(searchQuery)
                },
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color(0xFF141724),
                    unfocusedContainerColor = Color(0xFF141724),
                    focusedBorderColor = orangePrimary,
                    unfocusedBorderColor = Color(0xFF252A3C)
                )
            )
        }
    }
}
