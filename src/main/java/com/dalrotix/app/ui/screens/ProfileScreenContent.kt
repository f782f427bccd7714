/*
 * Renders the profile tab from two collected flows: ProfileViewModel.uiState for the account,
 * plan, name, coupon and PIX charge, and AppUpdateManager.updateState for the update row. The
 * composables here only read that state. Each button gets a callback object that captures the view
 * model, context or scope, so every change goes through the view model or update manager and comes
 * back as new state. The checkout panel's open flag is local. The PIX dialog appears whenever
 * uiState.showPixDialog is true, and while it is open the main column refuses focus. The dialog
 * content builds the QR bitmap off the main thread and resets its copied flag with an effect.
 */
package com.dalrotix.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrotix.app.ui.copiedPixResetEffect
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.AppUpdateUiState
import com.dalrotix.app.util.tvDpadFocusable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The profile tab (ProfileScreen) and its PIX dialog. The button handlers are in
// ProfileScreenHandlers.kt, reached through the ProfileCallback and ProfileScreen*Lambda classes.

/** The profile tab: account and access, name, VIP checkout by PIX with coupon, app update, logout. */
@Composable
fun ProfileScreen(onLogout: () -> Unit, viewModel: ProfileViewModel = viewModel()) {
    // The sync callback captures the same view model and the current context, so the content's
    // "Sincronizar" button acts on the model the screen renders.
    ProfileScreenContent(onLogout, ProfileCallback5(viewModel, LocalContext.current), viewModel)
}

/**
 * Takes the sync action as a parameter instead of building it, so a caller can supply its own.
 * When no model is passed, viewModel() returns the one scoped to the current owner.
 */
@Composable
internal fun ProfileScreenContent(onLogout: () -> Unit, onSync: () -> Unit, viewModel: ProfileViewModel = viewModel()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as a State, not only read once. Child parts such as the sync icon, save label, coupon
    // section and PIX label receive it and read the current value themselves.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    // Snapshot for this composition; every direct field read below uses it.
    val uiState = uiStateDelegate.value
    // Update state is global to AppUpdateManager, so a check started elsewhere shows here too.
    val updateState by AppUpdateManager.updateState.collectAsState()
    val showCheckout = remember { mutableStateOf(false) }
    // Remembered once and read at click time, so the PIX handler sees the current flag rather than
    // the value captured when the button was composed.
    val isGeneratingPix = remember { derivedStateOf { uiStateDelegate.value.isGeneratingPix } }
    // While the PIX dialog is open nothing behind it takes focus.
    val pixDialogOpen = remember { mutableStateOf(false) }.also { it.value = uiState.showPixDialog }
    // The price uses the pt-BR decimal comma, e.g. 19.9 becomes "19,90"; the PIX label gets it.
    val formattedPrice = String.format(Locale("pt", "BR"), "%.2f", uiState.effectiveVipPrice)

    // focusProperties sits on the outer column, so the focus block covers every control inside the
    // scrolled content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .focusProperties(ProfileCallback3(pixDialogOpen))
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // A blank name shows "Cliente DalroTix". The subtitle falls back from WhatsApp to
                // email, and if both are blank ProfileHeader drops the line.
                ProfileHeader(uiState.name.ifBlank { "Cliente DalroTix" }, uiState.whatsapp.ifBlank { uiState.email })
            }
            // Disabled while a load runs, so a second sync cannot overlap it.
            OutlinedButton(
                onClick = onSync,
                enabled = !uiState.isLoading,
                modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp)),
                border = BorderStroke(1.dp, Color(0x33FFFFFF))
            ) {
                ProfileSyncIcon(uiStateDelegate)()
                Text("  Sincronizar", color = Color(0xFFD1D5DB), fontSize = 12.sp)
            }
        }

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Checks run in order: a blank userId is "Visitante" whatever the flags say. A user
            // who is both VIP and trial shows "VIP", and anyone else with an id shows "Expirado".
            val plan = when {
                uiState.userId.isBlank() -> "Visitante"
                uiState.isVip -> "VIP"
                uiState.isTrial -> "Teste Grátis"
                else -> "Expirado"
            }
            ProfileCard(Modifier.weight(1f), "Plano", plan)
            ProfileCard(Modifier.weight(1f), "Dias restantes", uiState.daysLeft.toString())
            // A missing or unparseable expiry shows "—" instead of failing.
            ProfileCard(Modifier.weight(1f), "Válido até", formatProfileDate(uiState.expirationDateStr))
        }

        // Name, saved with the CPF to the profile
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The field displays uiState.name, so typed text only appears once the edit reaches
            // the view model and comes back in uiState.
            OutlinedTextField(
                value = uiState.name,
                onValueChange = ProfileCallback14(viewModel),
                modifier = Modifier.weight(1f),
                label = { Text("Seu Nome") },
                singleLine = true
            )
            // Disabled while a save is in flight, so a second press cannot send a duplicate save.
            Button(
                onClick = ProfileCallback19(viewModel),
                enabled = !uiState.isSavingCpf,
                modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp)),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1F2937))
            ) {
                SaveButtonLabel(uiStateDelegate)
            }
        }

        // VIP checkout: coupon, then the PIX charge
        Button(
            onClick = ProfileCallback6(showCheckout),
            modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp)),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B), contentColor = Color.Black)
        ) {
            // The label depends on isPremium, so the same toggle reads differently for a premium
            // user.
            with(ProfileSubscribeButtonContent(uiState.isPremium)) { invoke() }
        }
        // The open flag lives in remember, not the view model, so the panel starts closed each
        // time the screen re-enters composition.
        AnimatedVisibility(visible = showCheckout.value) {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                CouponSectionContent(uiStateDelegate, viewModel)
                // Guarded twice: enabled uses the composed snapshot, and the handler re-checks the
                // derived flag. A press landing after generation starts but before recomposition
                // does nothing.
                Button(
                    onClick = ProfileCallback15(viewModel, isGeneratingPix),
                    enabled = !uiState.isGeneratingPix,
                    modifier = Modifier.fillMaxWidth().tvDpadFocusable(RoundedCornerShape(12.dp)),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF34D399))
                ) {
                    PixButtonLabel(uiState.isPremium, formattedPrice, uiStateDelegate)
                }
            }
        }

        // Any error from the view model shows here, under the checkout, until uiState clears it.
        uiState.error?.let { Text(it, color = Color(0xFFF87171), fontSize = 12.sp) }

        // App update
        when (val upd = updateState) {
            is AppUpdateUiState.ReadyToInstall -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The callback captures this ReadyToInstall state, so it installs the APK that was
                // downloaded when the row was drawn.
                Button(
                    onClick = ProfileCallback17(context, upd),
                    modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp)),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B00))
                ) {
                    InstallUpdateButtonContent(upd)(this)
                }
                // "Adiar" runs in the composition's scope, so it is cancelled if the screen
                // leaves.
                TextButton(onClick = ProfileCallback18(scope, context)) { Text("Adiar", color = Color.Gray) }
            }
            else -> {
                // Disabled while checking or downloading, so this button cannot start a second
                // run. Idle, error and other states leave it enabled.
                OutlinedButton(
                    onClick = ProfileCallback16(scope, context),
                    enabled = upd !is AppUpdateUiState.Checking && upd !is AppUpdateUiState.DownloadingInBackground,
                    modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp))
                ) {
                    Text("Verificar Atualização", color = Color(0xFFD1D5DB), fontSize = 12.sp)
                }
                // One status line per state; the states not listed show nothing.
                when (upd) {
                    is AppUpdateUiState.Checking -> Text("Verificando atualização...", color = Color.Gray, fontSize = 11.sp)
                    is AppUpdateUiState.DownloadingInBackground ->
                        Text("Baixando v${upd.cloudVersion.versionName}: ${upd.progressPercent}%", color = Color.Gray, fontSize = 11.sp)
                    is AppUpdateUiState.Error -> Text(upd.message, color = Color(0xFFF87171), fontSize = 11.sp)
                    else -> Unit
                }
            }
        }

        // Logout runs through the callback, which hands control to onLogout after clearing the
        // account.
        OutlinedButton(
            onClick = ProfileCallback2(viewModel, context, onLogout),
            modifier = Modifier.fillMaxWidth().tvDpadFocusable(RoundedCornerShape(10.dp)),
            border = BorderStroke(1.dp, Color(0xFFFF6B00))
        ) {
            Text("Sair da Conta", color = Color(0xFFFF6B00), fontWeight = FontWeight.Bold)
        }
    }

    // Placed outside the scrolled column, so the dialog's window does not scroll with the content.
    if (uiState.showPixDialog) {
        // Closing calls dismissPixDialog. That clears showPixDialog, which removes the dialog and
        // lets the column behind it take focus again.
        PixPaymentDialog(
            uiState.pixCode, uiState.effectiveVipPrice, uiState.pixIdentifier,
            onConfirm = ProfileScreenKtProfileScreen5ExternalSyntheticLambda1(viewModel, context),
            onClose = { viewModel.dismissPixDialog() }
        )
    }
}

/** An ISO date as dd/MM/yyyy; "—" when there is none. */
private fun formatProfileDate(iso: String): String {
    // Any input the parser rejects returns null, and so the dash.
    val millis = SupabaseAuthManager.parseIsoTimestampMillis(iso) ?: return "—"
    // Formats in the device's default time zone, day first, e.g. day 5 of month 3 shows as
    // "05/03/…".
    return SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(millis))
}

@Composable
internal fun ProfileHeader(name: String, subtitle: String) {
    Column {
        Text(name, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        // A blank subtitle adds no row, so the header keeps just the name.
        if (subtitle.isNotBlank()) Text(subtitle, color = Color(0xFF9CA3AF), fontSize = 12.sp)
    }
}

@Composable
internal fun ProfileCard(modifier: Modifier = Modifier, label: String, value: String) {
    Surface(modifier = modifier, shape = RoundedCornerShape(12.dp), color = Color(0xFF161A24)) {
        Column(Modifier.padding(12.dp)) {
            Text(label, color = Color(0xFF9CA3AF), fontSize = 11.sp)
            // One line with an ellipsis, so a long value is cut instead of wrapping.
            Text(value, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The PIX charge just created; it closes through "Fechar" or once the payment is confirmed. */
@Composable
internal fun PixPaymentDialog(pixCode: String, amount: Double, identifier: String, onConfirm: () -> Unit, onClose: () -> Unit) {
    // A tap outside does not close the charge; the back press and "Fechar" both go through
    // onClose. The platform width is off, so the 440 dp cap below sets the width.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)) {
        Box(Modifier.widthIn(max = 440.dp).padding(16.dp)) {
            PixPaymentDialogContent(pixCode, "", amount, identifier, onConfirm, onClose)
        }
    }
}

/** QR code and copy-and-paste code of the charge, with the confirm and close actions. */
@Composable
internal fun PixPaymentDialogContent(
    pixCode: String,
    qrCodeBase64: String,
    amount: Double,
    identifier: String,
    onConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    val context: Context = LocalContext.current
    val isTvMode = rememberTvModeState()
    val copied = remember { mutableStateOf(false) }
    val copyPixRequester = remember { FocusRequester() }
    // Starts as null, which shows the spinner. The bitmap is built on the IO dispatcher and
    // rebuilt when the code or base64 changes; pending work is cancelled when the dialog leaves.
    val qrBitmap by produceState<Bitmap?>(null, pixCode, qrCodeBase64) {
        value = withContext(Dispatchers.IO) { pixQrBitmap(qrCodeBase64, pixCode) }
    }
    // Keyed on the code, so it runs again when a new charge replaces the old one.
    LaunchedEffect(pixCode) { awaitFocusPix(pixCode, copyPixRequester, isTvMode) }
    // Runs only when the flag turns true. A change to the flag cancels a pending reset and starts
    // a new one.
    LaunchedEffect(copied.value) { if (copied.value) copiedPixResetEffect(copied) }

    Surface(shape = RoundedCornerShape(22.dp), color = Color(0xFF12141E), border = BorderStroke(1.dp, Color(0x55FF6B00))) {
        Column(
            Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Pagamento via PIX", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
            // Formatted like the price above, e.g. 19.9 shows "R$ 19,90".
            Text("R$ " + String.format(Locale("pt", "BR"), "%.2f", amount), color = Color(0xFFFF6B00), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Box(
                Modifier.size(180.dp).background(Color.White, RoundedCornerShape(12.dp)).padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Copied into a local val because a delegated property cannot be smart-cast to
                // non-null.
                val bitmap = qrBitmap
                if (bitmap != null) {
                    Image(bitmap.asImageBitmap(), contentDescription = "QR Code PIX", modifier = Modifier.fillMaxSize())
                } else {
                    CircularProgressIndicator(color = Color(0xFFFF6B00))
                }
            }
            // The on-screen code is cut to three lines; the copy button puts the full string on
            // the clipboard.
            Text(pixCode, color = Color(0xFFE5E7EB), fontSize = 11.sp, fontFamily = FontFamily.Monospace, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // The ID line appears only when the charge has an identifier.
            if (identifier.isNotBlank()) Text("ID: $identifier", color = Color.Gray, fontSize = 10.sp)
            // This button owns the requester that the focus effect receives. It turns green while
            // the copied flag is set.
            Button(
                onClick = ProfileScreenKtPixPaymentDialog2_1ExternalSyntheticLambda0(context, pixCode, copied),
                modifier = Modifier.fillMaxWidth().tvDpadFocusable(RoundedCornerShape(12.dp), focusRequester = copyPixRequester),
                colors = ButtonDefaults.buttonColors(containerColor = if (copied.value) Color(0xFF10B981) else Color(0xFFFF6B00))
            ) {
                PixCopyButtonContent(copied)
            }
            OutlinedButton(
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth().tvDpadFocusable(RoundedCornerShape(12.dp)),
                border = BorderStroke(1.dp, Color(0xFF10B981))
            ) {
                Text("Já Paguei • Liberar Acesso (+30 Dias)", color = Color(0xFF6EE7B7), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            // Calls the same onClose as the dialog's back dismissal, so both paths close the
            // charge the same way.
            TextButton(onClick = onClose, modifier = Modifier.tvDpadFocusable(RoundedCornerShape(10.dp))) {
                Text("Fechar", color = Color.Gray)
            }
        }
    }
}
