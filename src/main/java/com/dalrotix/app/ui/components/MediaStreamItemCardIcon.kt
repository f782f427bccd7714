/*
 * Draws a white 22 dp play-arrow icon for one stream item, giving it an accessibility description
 * built from the item's provider name so screen readers can tell the play buttons apart.
 */
package com.dalrotix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalrotix.app.data.model.MediaStreamItem

/** Play icon shown inside the button of a stream item card. */
internal class MediaStreamItemCardIcon(private val item: MediaStreamItem) {

    /**
     * Composable, so callers must invoke it during composition, such as from inside a button's row
     * content.
     */
    @Composable
    fun invoke(button: RowScope) {
        // The description is the fixed prefix "Reproduzir " joined to item.providerName, so a
        // provider named "X" yields "Reproduzir X".
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = "Reproduzir " + item.providerName,
            modifier = Modifier.size(22.dp),
            tint = Color.White
        )
    }
}
