package com.dalrotix.app.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.ui.viewmodel.logoutAndClearPrefs
import com.dalrotix.app.util.AppUpdateManager
import com.dalrotix.app.util.AppUpdateUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Targets of the profile screen's lambda classes (ProfileCallback*, ProfileAction*,
// ProfileScreenKt*Lambda*), under the names those classes call.

/** Handlers of the profile screen's buttons and fields. */
internal object `ProfileScreenKt$ProfileScreen$5` {
    /** Name field edit. */
    fun `$r8$lambda$WvBrcUxjqiRpBsJYev1uMAT33vE`(model: ProfileViewModel, value: String) = model.updateProfileName(value)

    /** "Ativar VIP via PIX": creates the PIX charge at the current price, unless one is being created. */
    fun `$r8$lambda$fN_TR1c82990ylM0ub_v6Sf3C8s`(model: ProfileViewModel, isGeneratingPix: State<Boolean>) {
        if (!isGeneratingPix.value) model.generatePixCheckout(model.uiState.value.effectiveVipPrice)
    }

    /** "Verificar Atualização": a check that also offers a version dismissed before. */
    fun `$r8$lambda$ClFLvetLy0MhD4eewVAopn_EuyI`(scope: CoroutineScope, context: Context) {
        scope.launch { AppUpdateManager.checkAndPrepareUpdateOnStartup(context, true) }
    }

    /** "Instalar Atualização": hands the downloaded APK to the installer. */
    fun `$r8$lambda$zJX_gP3D65z7bAHcrPh8ilGIauM`(context: Context, state: AppUpdateUiState) {
        if (state is AppUpdateUiState.ReadyToInstall) AppUpdateManager.triggerApkInstallation(context, state.apkFile)
    }

    /** "Adiar": puts the downloaded update aside. */
    fun `$r8$lambda$_l6Wwywo0DDEpl5bZx_OTVwfbSc`(scope: CoroutineScope, context: Context) {
        scope.launch { AppUpdateManager.dismissUpdateDialog(context) }
    }

    /** "Salvar": saves the name and CPF. */
    fun `$r8$lambda$onUMfRTXgJNuGQJkDKe8NmxZenU`(model: ProfileViewModel) = model.saveProfile()

    /** "Sair da Conta": signs out, clears the cached access, then [onLogout]. */
    fun `$r8$lambda$OaewQw8dF5iwTFN9Mvbq5pO9eJQ`(model: ProfileViewModel, context: Context, onLogout: () -> Unit) {
        model.viewModelScope.launch {
            model.logoutAndClearPrefs(context)
            onLogout()
        }
    }

    /** Nothing behind an open dialog takes focus. */
    fun `$r8$lambda$snqzTUej7mERrP4Uuhqrn_QIVQY`(dialogOpen: MutableState<Boolean>, properties: FocusProperties) {
        properties.canFocus = !dialogOpen.value
    }

    /** "Sincronizar": reloads the account and its access. */
    fun `$r8$lambda$D28hYl_oLEwptLAbS7Ifi0hCoyw`(model: ProfileViewModel, context: Context) = model.loadUserProfile(context)

    /** Shows or hides a panel. */
    fun `$r8$lambda$khqQCwS9MzJecqjzpw9zB9XdT60`(shown: MutableState<Boolean>) {
        shown.value = !shown.value
    }

    /** "Já Paguei": checks the PIX and adds the 30 days once it is paid. */
    fun `$r8$lambda$YvVt2UerJI72b3r9hNaLQyzhG8A`(model: ProfileViewModel, context: Context) =
        model.confirmPixPaymentAndAdd30Days(context)
}

/** Handlers of the coupon field in the checkout panel. */
internal object `ProfileScreenKt$ProfileScreen$5$1$1$3$3` {
    fun `$r8$lambda$kuJ7OqydzcMll1PRWnSwJhXhxkY`(model: ProfileViewModel, value: String) = model.onCouponInputChanged(value)

    fun `$r8$lambda$vrMrWcTid4RzN6NSK7UgOH3T68k`(model: ProfileViewModel) = model.applyCouponCode()
}

internal fun `ProfileScreen$lambda$8$lambda$5`(viewModel: ProfileViewModel, context: Context) = viewModel.loadUserProfile(context)

internal fun `ProfileScreen$lambda$8$lambda$7`(viewModel: ProfileViewModel, context: Context) =
    viewModel.confirmPixPaymentAndAdd30Days(context)

internal fun `ProfileScreen$lambda$20$lambda$19$lambda$18$lambda$17`(dialogOpen: MutableState<Boolean>, properties: FocusProperties) {
    properties.canFocus = !dialogOpen.value
}

/** Copies the PIX code and marks it copied. */
internal fun `PixPaymentDialog$lambda$45$lambda$44$lambda$43`(context: Context, text: String, copied: MutableState<Boolean>) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("PIX", text))
    copied.value = true
}

/** A dialog dismissal that does nothing: the dialog closes through its own buttons. */
internal fun `resetPixDialog$lambda$24$lambda$23`() = Unit

internal fun `clearPixState$lambda$105$lambda$104`() = Unit

// Restart entries of the profile's composables, with the arguments their lambda classes captured.

internal fun `PixPaymentDialogContent$lambda$16$lambda$15`(
    pixCode: String, qrCodeBase64: String, amount: Double, identifier: String,
    onConfirm: () -> Unit, onClose: () -> Unit, changed: Int, composer: Composer, flags: Int,
) = recompose(composer, flags) { PixPaymentDialogContent(pixCode, qrCodeBase64, amount, identifier, onConfirm, onClose) }

internal fun `ProfileScreenContent$lambda$50`(
    onLogout: () -> Unit, onSync: () -> Unit, viewModel: ProfileViewModel, changed: Int, defaults: Int, composer: Composer, flags: Int,
) = recompose(composer, flags) { ProfileScreenContent(onLogout, onSync, viewModel) }

internal fun `ProfileHeader$lambda$29`(name: String, subtitle: String, changed: Int, composer: Composer, flags: Int) =
    recompose(composer, flags) { ProfileHeader(name, subtitle) }

internal fun `ProfileCard$lambda$34`(modifier: Modifier, label: String, value: String, changed: Int, defaults: Int, composer: Composer, flags: Int) =
    recompose(composer, flags) { ProfileCard(modifier, label, value) }
