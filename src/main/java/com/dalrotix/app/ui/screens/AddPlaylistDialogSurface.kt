/*
 * Puts the add-playlist dialog content on a rounded, padded Surface in the theme's surface color
 * and forwards every constructor argument to AddPlaylistDialogContent unchanged. It keeps no state
 * of its own. The MutableState holders for the method, name, sub-tab, URLs, file and credentials
 * belong to the caller and are shared with the content, so edits made there show up in the
 * caller's states. isLoading and canSave, by contrast, are plain values captured at construction,
 * so a change to either one needs a new instance.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

internal class AddPlaylistDialogSurface(
    private val isLoading: Boolean,
    private val methods: List<String>,
    private val firstMethodRequester: FocusRequester,
    private val selectedMethod: androidx.compose.runtime.MutableState<String>,
    private val playlistName: androidx.compose.runtime.MutableState<String>,
    private val m3uSubTab: androidx.compose.runtime.MutableState<String>,
    private val m3uUrl: androidx.compose.runtime.MutableState<String>,
    private val selectedFileUri: androidx.compose.runtime.MutableState<android.net.Uri?>,
    private val m3uFileOpenDocumentLauncher: ManagedActivityResultLauncher<Array<String>, android.net.Uri?>,
    private val m3uFileGetContentLauncher: ManagedActivityResultLauncher<String, android.net.Uri?>,
    private val selectedFileName: androidx.compose.runtime.MutableState<String?>,
    private val addonUrl: androidx.compose.runtime.MutableState<String>,
    private val serverUrl: androidx.compose.runtime.MutableState<String>,
    private val username: androidx.compose.runtime.MutableState<String>,
    private val password: androidx.compose.runtime.MutableState<String>,
    private val onDismiss: () -> Unit,
    private val onAddM3UFile: (String, android.net.Uri?) -> Unit,
    private val onAddM3U: (String, String) -> Unit,
    private val onAddAddonJson: (String, String) -> Unit,
    private val onAddXtream: (String, String, String, String) -> Unit,
    private val canSave: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Padding comes after fillMaxWidth and before the Surface draws its shape, so the visible
        // card sits 8 dp inside the parent on each side.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            // Each state parameter gains a State suffix here. The launchers keep their types: the
            // open-document one takes an array of MIME types and the get-content one takes a
            // single type string.
            AddPlaylistDialogContent(
                isLoading = isLoading,
                methods = methods,
                firstMethodRequester = firstMethodRequester,
                selectedMethodState = selectedMethod,
                playlistNameState = playlistName,
                m3uSubTabState = m3uSubTab,
                m3uUrlState = m3uUrl,
                selectedFileUriState = selectedFileUri,
                m3uFileOpenDocumentLauncher = m3uFileOpenDocumentLauncher,
                m3uFileGetContentLauncher = m3uFileGetContentLauncher,
                selectedFileNameState = selectedFileName,
                addonUrlState = addonUrl,
                serverUrlState = serverUrl,
                usernameState = username,
                passwordState = password,
                onDismiss = onDismiss,
                onAddM3UFile = onAddM3UFile,
                onAddM3U = onAddM3U,
                onAddAddonJson = onAddAddonJson,
                onAddXtream = onAddXtream,
                canSave = canSave
            )
        }
    }
}
