/*
 * Draws the file-pick status block as a composable lambda object: a centered column with an icon,
 * the chosen file name or a prompt, and a hint line beneath. The Boolean hasFile chooses the icon,
 * its tint, the hint text and the hint color, and it is fixed for each instance. The name line
 * instead reads selectedFileName on every recomposition, so a change to that state redraws it
 * without needing a new instance. The two inputs are not checked against each other: with hasFile
 * true and a null name, the prompt shows next to the selected-file hint.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class AddPlaylistDialogFileStatus(
    private val hasFile: Boolean,
    private val selectedFileName: MutableState<String?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // No content description is given, so screen readers skip the icon and the text lines
            // carry the status.
            Icon(
                imageVector = if (hasFile) Icons.Default.CheckCircle else Icons.Default.UploadFile,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = if (hasFile) Color(0xFF34D399) else MaterialTheme.colorScheme.primary
            )
            // Long file names wrap to at most two lines and then end in an ellipsis.
            Text(
                text = selectedFileName.value ?: "Toque para escolher arquivo M3U do dispositivo",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = if (hasFile) "Arquivo selecionado • Toque para trocar de arquivo" else "Formatos suportados: .m3u, .m3u8, .txt",
                color = if (hasFile) Color(0xFF6EE7B7) else Color(0xFF9CA3AF),
                fontSize = 10.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}
