package com.dalrotix.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/** The ways to add a source, in the order of the selector tiles. */
internal val addPlaylistMethods = listOf("M3U / M3U8", "XTREAM CODES", "ADD-ON JSON")

/**
 * Dialog for adding a source: an M3U list by link or device file, an Xtream Codes account or an
 * add-on. The form's state lives here; each save goes to the callback of its method, and the caller
 * closes the dialog when the source is in.
 */
@Composable
fun AddPlaylistDialog(
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onAddM3U: (String, String) -> Unit,
    onAddM3UFile: (String, Uri) -> Unit,
    onAddXtream: (String, String, String, String) -> Unit,
    onAddAddonJson: (String, String) -> Unit,
) {
    val context = LocalContext.current
    val isTvMode = rememberTvModeState()
    val firstMethodRequester = remember { FocusRequester() }
    val selectedMethod = remember { mutableStateOf(addPlaylistMethods.first()) }
    val playlistName = remember { mutableStateOf("") }
    val m3uSubTab = remember { mutableStateOf("URL") }
    val m3uUrl = remember { mutableStateOf("") }
    val selectedFileUri = remember { mutableStateOf<Uri?>(null) }
    val selectedFileName = remember { mutableStateOf<String?>(null) }
    val addonUrl = remember { mutableStateOf("") }
    val serverUrl = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // A cancelled pick (null) keeps the file chosen before.
    val onFilePicked: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            selectedFileUri.value = uri
            selectedFileName.value = displayNameOf(context, uri)
        }
    }
    val openDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), onFilePicked)
    val getContentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), onFilePicked)

    LaunchedEffect(Unit) { addPlaylistDialogFocusRequest(firstMethodRequester, isTvMode) }

    val canSave = !isLoading && addPlaylistCanSave(
        selectedMethod.value, m3uSubTab.value, m3uUrl.value, selectedFileUri.value,
        addonUrl.value, serverUrl.value, username.value, password.value
    )

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        androidx.compose.foundation.layout.Box(Modifier.widthIn(max = 560.dp)) {
            AddPlaylistDialogSurface(
                isLoading, addPlaylistMethods, firstMethodRequester, selectedMethod, playlistName, m3uSubTab,
                m3uUrl, selectedFileUri, openDocumentLauncher, getContentLauncher, selectedFileName, addonUrl,
                serverUrl, username, password, onDismiss, { name, uri -> uri?.let { onAddM3UFile(name, it) } },
                onAddM3U, onAddAddonJson, onAddXtream, canSave
            )()
        }
    }
}

/**
 * Whether the chosen method has what it needs: a link or a picked file for M3U, the link for an
 * add-on, and server, user and password for Xtream Codes.
 */
internal fun addPlaylistCanSave(
    method: String,
    m3uSubTab: String,
    m3uUrl: String,
    fileUri: Uri?,
    addonUrl: String,
    serverUrl: String,
    username: String,
    password: String,
): Boolean = when (method) {
    "M3U / M3U8" -> if (m3uSubTab == "FILE") fileUri != null else m3uUrl.isNotBlank()
    "ADD-ON JSON" -> addonUrl.isNotBlank()
    else -> serverUrl.isNotBlank() && username.isNotBlank() && password.isNotBlank()
}

/**
 * Opens the system document picker for the M3U file; where the device has none (many TV boxes),
 * the older content picker.
 */
internal fun launchM3UFilePicker(
    openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    getContentLauncher: ManagedActivityResultLauncher<String, Uri?>,
) {
    try {
        openDocumentLauncher.launch(arrayOf("*/*"))
    } catch (e: ActivityNotFoundException) {
        getContentLauncher.launch("*/*")
    }
}

/** The file name the provider reports for a picked document, else the last path segment. */
private fun displayNameOf(context: Context, uri: Uri): String? {
    val name = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull()
    return name?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment
}

/** Selects a method tile unless the dialog is busy. */
internal fun addPlaylistMethodClick(mode: Boolean, label: String, selectedMethod: MutableState<*>): Any {
    @Suppress("UNCHECKED_CAST")
    if (mode) (selectedMethod as MutableState<String>).value = label
    return Unit
}

/** Writes a text field's edit into its state. */
internal fun addPlaylistTextChange(text: MutableState<*>, value: String): Any {
    @Suppress("UNCHECKED_CAST")
    (text as MutableState<String>).value = value
    return Unit
}
