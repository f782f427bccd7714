/*
 * Shows a modal card for an update whose APK is ready, built from the version, detected ABI and
 * file carried by the ReadyToInstall state. The install button passes the current context and that
 * APK file to AppUpdateManager.triggerApkInstallation. The back press and the postpone button both
 * call the caller's onDismiss. When the dialog appears, a one-shot effect moves focus to the
 * install button, so a remote or keypad user can confirm with a single press.
 */
package com.dalrotix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.AppUpdateUiState
import com.dalrotix.app.util.StremioTvSlotConfig
import com.dalrotix.app.util.LocalStremioTvSlotConfig
import com.dalrotix.app.util.LocalTvContentFocusRegistry
import kotlinx.coroutines.delay

/**
 * Modal dialog offering a downloaded app update for installation.
 */
@Composable
fun AppUpdateDialog(
    updateState: AppUpdateUiState.ReadyToInstall,
    onDismiss: () -> Unit,
) {
    // Composition locals can only be read in composable scope, so the context is captured here for
    // later use inside the non-composable onClick lambda.
    val context = LocalContext.current
    val version = updateState.cloudVersion
    val abi = updateState.detectedAbi
    // remember keeps one FocusRequester across recompositions, so the effect below and the install
    // button's modifier always refer to the same instance.
    val updateNowFocusRequester = remember { FocusRequester() }

    // The Unit key runs this once when the dialog enters composition, not on each recomposition.
    // The 120 ms delay gives the dialog window time to attach the button before focus is
    // requested. If the request still fails, there is no retry, and focus stays wherever the
    // dialog puts it by default.
    LaunchedEffect(Unit) {
        delay(120)
        try {
            updateNowFocusRequester.requestFocus()
        } catch (e: Exception) {
            // The focus target may not be attached yet; ignore.
        }
    }

    // Only the back press or the postpone button can close the dialog, because outside clicks are
    // disabled. Turning off the platform default width lets the Surface's own width modifiers
    // decide the card size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        ),
    ) {
        // Everything inside the dialog sees a null focus registry and a slot config built with
        // false, instead of whatever values the screen behind it provides.
        CompositionLocalProvider(
            LocalTvContentFocusRegistry provides null,
            LocalStremioTvSlotConfig provides StremioTvSlotConfig(false),
        ) {
            // The 22dp horizontal padding is applied outside the width limit, so it keeps the card
            // clear of both screen edges.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 22.dp)
                    .widthIn(max = 440.dp),
                shape = RoundedCornerShape(24.dp),
                color = Color(0xFF11131D),
                shadowElevation = 24.dp,
                border = BorderStroke(1.5.dp, orangePrimary.copy(alpha = 0.55f)),
            ) {
                // Padding comes before verticalScroll, so the inner margin stays fixed while the
                // content scrolls on screens too short to show everything.
                Column(
                    modifier = Modifier
                        .padding(horizontal = 22.dp, vertical = 20.dp)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Icon(
                        imageVector = Icons.Default.SystemUpdate,
                        contentDescription = "Acesso ao bot",
                        tint = orangePrimary,
                        modifier = Modifier.size(56.dp),
                    )

                    Text(
                        text = "Atualização Disponível!",
                        color = orangePrimary,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 21.sp,
                        textAlign = TextAlign.Center,
                    )

                    // The version chip puts a "v" before versionName and shows versionCode in
                    // brackets. For example, versionName 1.4.2 with code 42 reads "Versão v1.4.2
                    // (code 42)".
                    Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = orangePrimary.copy(alpha = 0.12f),
                        border = BorderStroke(1.dp, orangePrimary.copy(alpha = 0.42f)),
                    ) {
                        Text(
                            text = "Versão v${version.versionName} (code ${version.versionCode})",
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                            color = orangePrimary,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    // This row shows the detected ABI tag in a monospace font, next to a small
                    // chip icon.
                    Row(
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Memory,
                            contentDescription = null,
                            modifier = Modifier.size(13.dp),
                            tint = Color(0xFF93C5FD),
                        )
                        Text(
                            text = abi.abiTag,
                            color = Color(0xFFDBEAFE),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = FontFamily.Monospace,
                        )
                    }

                    Text(
                        text = "Novo APK detectado para a sua CPU. Actualize agora.",
                        color = Color(0xFFCBCFD8),
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.sp,
                    )

                    // The click only starts the installation and never calls onDismiss. The dialog
                    // therefore stays on screen until the caller changes the state or the user
                    // presses back.
                    Button(
                        onClick = { AppUpdateManager.triggerApkInstallation(context, updateState.apkFile) },
                        modifier = Modifier
                            .focusRequester(updateNowFocusRequester)
                            .fillMaxWidth()
                            .height(52.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = orangePrimary,
                            contentColor = Color.White,
                        ),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Download,
                            contentDescription = null,
                        )
                        Text(
                            text = "Atualizar Agora",
                            modifier = Modifier.padding(start = 8.dp),
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                        )
                    }

                    // The postpone button uses the same onDismiss as the back press. Its container
                    // is a red with low alpha (0x1F), so it looks weaker than the install button.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier.fillMaxWidth().height(46.dp),
                        shape = RoundedCornerShape(14.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0x1FFF3B30)),
                    ) {
                        Icon(Icons.Default.Close, null, tint = Color.White)
                        Text("Adiar", color = Color.White, modifier = Modifier.padding(start = 8.dp))
                    }
                }
            }
        }
    }
}
