/*
 * Renders the body of a dialog for adding a playlist in one of three ways: an M3U link or device
 * file, an add-on JSON link, or server credentials. Every form value lives in a MutableState owned
 * by the caller, so each edit writes straight back to that state. The method selector and M3U
 * sub-tabs only change which inputs are shown. Pressing save reads the current state, trims it and
 * sends it to one of four callbacks. The caller decides whether saving is allowed (canSave) and
 * whether a request is in flight (isLoading).
 */
package com.dalrotix.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.UploadFile
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.util.tvDpadFocusable
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Both save-time dispatch and panel choice compare selectedMethod with the exact strings "M3U /
 * M3U8" and "ADD-ON JSON". An entry in methods that matches neither shows the Xtream fields and
 * saves through onAddXtream. While isLoading is true, every input, tab and the cancel button is
 * disabled. The save button depends only on canSave.
 */
@Composable
internal fun AddPlaylistDialogContent(
    isLoading: Boolean,
    methods: List<String>,
    firstMethodRequester: FocusRequester,
    selectedMethodState: MutableState<String>,
    playlistNameState: MutableState<String>,
    m3uSubTabState: MutableState<String>,
    m3uUrlState: MutableState<String>,
    selectedFileUriState: MutableState<Uri?>,
    m3uFileOpenDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    m3uFileGetContentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    selectedFileNameState: MutableState<String?>,
    addonUrlState: MutableState<String>,
    serverUrlState: MutableState<String>,
    usernameState: MutableState<String>,
    passwordState: MutableState<String>,
    onDismiss: () -> Unit,
    onAddM3UFile: (String, Uri) -> Unit,
    onAddM3U: (String, String) -> Unit,
    onAddAddonJson: (String, String) -> Unit,
    onAddXtream: (String, String, String, String) -> Unit,
    canSave: Boolean
) {
        // Property delegation means reads and writes go to the caller's MutableState objects, so
        // values outlive recomposition of this composable and the caller sees every keystroke.
        var selectedMethod by selectedMethodState
        var playlistName by playlistNameState
        var m3uSubTab by m3uSubTabState
        var m3uUrl by m3uUrlState
        // The selected file's URI and name are only read here, never assigned. The picker
        // launchers passed in are the only route to picking a file from this screen.
        val selectedFileUri by selectedFileUriState
        val selectedFileName by selectedFileNameState
        var addonUrl by addonUrlState
        var serverUrl by serverUrlState
        var username by usernameState
        var password by passwordState

        // The column scrolls vertically so the tallest variant, with three Xtream fields, stays
        // reachable on short screens.
        Column(
            Modifier
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
        Text(
            "Adicionar Lista",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )

        // Method selector
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The first tile alone receives firstMethodRequester, so the caller can move initial
            // focus to the start of the selector. The other tiles pass null.
            methods.forEachIndexed { index, method ->
                val selected = selectedMethod == method
                // The click guard repeats the enabled flag, so a click that arrives while loading
                // still cannot change the method. Each tile gets equal weight, so the row is split
                // evenly whatever the number of methods.
                Surface(
                    onClick = { if (!isLoading) selectedMethod = method },
                    modifier = Modifier
                        .weight(1f)
                        .height(38.dp)
                        .tvDpadFocusable(
                            shape = RoundedCornerShape(8.dp),
                            scaleOnFocus = 1.04f,
                            focusRequester = if (index == 0) firstMethodRequester else null
                        ),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(8.dp),
                    color = if (selected) MaterialTheme.colorScheme.primary else Color(0xFF1E2230),
                    border = if (selected) null else BorderStroke(1.dp, Color(0x33FFFFFF))
                ) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            method,
                            color = if (selected) Color.White else Color(0xFFC7C9D0),
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
            }
        }

        // The name is optional. The FILE save path falls back to a name taken from the file, while
        // the other paths pass the trimmed value even when it is empty.
        OutlinedTextField(
            value = playlistName,
            onValueChange = { playlistName = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = !isLoading,
            label = { Text("Nome da Lista (opcional)") },
            placeholder = { Text("Ex: Minha Lista TV") },
            singleLine = true
        )

        if (selectedMethod == "M3U / M3U8") {
            // Sub-tabs identify themselves by the ids "URL" and "FILE". The label is only what is
            // shown. The id is what gets stored in m3uSubTab and compared on save.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF12151E), RoundedCornerShape(10.dp))
                    .border(1.dp, Color(0x26FFFFFF), RoundedCornerShape(10.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                listOf("URL" to "URL M3U / M3U8", "FILE" to "Arquivo do Dispositivo").forEach { (id, label) ->
                    val selected = m3uSubTab == id
                    Surface(
                        onClick = { if (!isLoading) m3uSubTab = id },
                        modifier = Modifier
                            .weight(1f)
                            .height(34.dp)
                            .tvDpadFocusable(shape = RoundedCornerShape(8.dp), scaleOnFocus = 1.03f),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(8.dp),
                        color = if (selected) Color(0xFF262B3D) else Color.Transparent,
                        border = if (selected) BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.65f)) else null
                    ) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                label,
                                color = if (selected) Color.White else Color(0xFF9FA3AD),
                                fontSize = 11.sp,
                                fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
                                maxLines = 1
                            )
                        }
                    }
                }
            }

            // Only the value "URL" shows the link field. Any other sub-tab value, "FILE" included,
            // shows the file picker card.
            if (m3uSubTab == "URL") {
                OutlinedTextField(
                    value = m3uUrl,
                    onValueChange = { m3uUrl = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading,
                    label = { Text("Link da lista M3U") },
                    placeholder = { Text("https://lista.example/lista.m3u") },
                    singleLine = true
                )
            } else {
                // The card's colour, border, icon and text are all driven by whether a URI is
                // present. The file name alone does not affect them.
                val hasFile = selectedFileUri != null
                // Both launchers are handed to launchM3UFilePicker together. This composable does
                // not choose between them.
                Surface(
                    onClick = { if (!isLoading) launchM3UFilePicker(m3uFileOpenDocumentLauncher, m3uFileGetContentLauncher) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .tvDpadFocusable(shape = RoundedCornerShape(12.dp), scaleOnFocus = 1.02f),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(12.dp),
                    color = if (hasFile) Color(0xFF142921) else Color(0xFF141824),
                    border = BorderStroke(
                        1.2.dp,
                        if (hasFile) Color(0xFF10B981).copy(alpha = 0.7f) else MaterialTheme.colorScheme.primary.copy(alpha = 0.55f)
                    )
                ) {
                    Column(
                        Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                if (hasFile) Icons.Rounded.CheckCircle else Icons.Rounded.UploadFile,
                                contentDescription = null,
                                tint = if (hasFile) Color(0xFF38BDF8) else MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = if (hasFile) "Arquivo M3U/M3U8 Selecionado" else "Toque para Selecionar o Arquivo M3U/M3U8 do Dispositivo",
                                color = if (hasFile) Color.White else Color(0xFFDDDDDD),
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center
                            )
                        }

                        // The name line appears only when a URI exists. If the name is null, the
                        // fixed text "arquivo.m3u" is shown instead.
                        if (hasFile) {
                            Text(
                                selectedFileName ?: "arquivo.m3u",
                                color = Color(0xFF94A3B8),
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        } else if (selectedMethod == "ADD-ON JSON") {
            OutlinedTextField(
                value = addonUrl,
                onValueChange = { addonUrl = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                label = { Text("Link do Addon/WebVOD JSON") },
                placeholder = { Text("https://addon.example/stream/index.json") },
                singleLine = true
            )
        } else {
            // The server URL, username and password are kept as plain strings. All three are
            // trimmed before they reach onAddXtream, password included.
            OutlinedTextField(
                value = serverUrl,
                onValueChange = { serverUrl = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                label = { Text("URL DNS do Xtream Codes") },
                singleLine = true
            )
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                label = { Text("Usu\u00E1rio") },
                singleLine = true
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading,
                label = { Text("Senha") },
                singleLine = true
            )
        }

        // The buttons are packed at the end of the row with 8.dp between them.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
        ) {
            // Cancel is disabled while loading, so the dialog cannot be dismissed through this
            // button during validation.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(10.dp)),
                enabled = !isLoading
            ) {
                Text("Cancelar")
            }
            // The save handler reads state at click time, not at composition time, so it always
            // sends the latest field values.
            Button(
                onClick = {
                    when (selectedMethod) {
                        "M3U / M3U8" -> {
                            // In the FILE case, nothing is sent if no URI has been picked. The
                            // click then does nothing. Any sub-tab other than "FILE" is sent as a
                            // URL.
                            if (m3uSubTab == "FILE") {
                                selectedFileUri?.let { uri ->
                                    val name = playlistName.trim().ifBlank {
                                        selectedFileName?.substringBeforeLast('.') ?: "Lista M3U Local"
                                    }
                                    onAddM3UFile(name, uri)
                                }
                            } else {
                                // The URL is only trimmed and not validated here. An empty link
                                // reaches onAddM3U unless canSave prevents the click.
                                onAddM3U(playlistName.trim(), m3uUrl.trim())
                            }
                        }
                        "ADD-ON JSON" -> {
                            val fixedAddonUrl = addonUrl.trim()
                                .replace(Regex("^stremio://", RegexOption.IGNORE_CASE), "https://")
                            onAddAddonJson(playlistName.trim(), fixedAddonUrl)
                        }
                        else -> onAddXtream(
                            playlistName.trim(),
                            serverUrl.trim(),
                            username.trim(),
                            password.trim()
                        )
                    }
                },
                modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(10.dp)),
                enabled = canSave,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
            ) {
                // The label animates between two states keyed on isLoading: a spinner with
                // "Validando..." while true, and "Salvar" otherwise.
                AnimatedContent(targetState = isLoading, label = "btn_text") { loading ->
                    if (loading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = Color.White
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Validando...")
                        }
                    } else {
                        Text("Salvar")
                    }
                }
            }
        }
        }
}
