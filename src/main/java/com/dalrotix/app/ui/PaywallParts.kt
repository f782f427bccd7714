package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.ui.viewmodel.logoutAndClearPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Targets of the paywall's and the profile's lambda classes in this package, and the paywall card's
// small labels.

/** The paywall card: PaywallContent drawn with the host's state. */
@Composable
fun PaywallCardBody(
    wasSubscriber: Boolean,
    paywallPrimaryFocusRequester: FocusRequester,
    blockedCardTitle: MutableState<String>,
    profileState: State<ProfileUiState>,
    profileViewModel: ProfileViewModel,
    copiedPix: MutableState<Boolean>,
    context: Context,
    coroutineScope: CoroutineScope,
    showExpiredPaywallModal: MutableState<Boolean>,
    currentTab: MutableState<AppNavTab>
) {
    PaywallContent(
        wasSubscriber, paywallPrimaryFocusRequester, blockedCardTitle, profileState, profileViewModel,
        copiedPix, context, coroutineScope, showExpiredPaywallModal, currentTab
    )()
}

/** The title of the card that was blocked, on one line. */
@Composable
internal fun BlockedCardTitle(label: String) {
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color(0xFFE5E7EB),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
internal fun CouponPlaceholder() {
    Text("Cupom de desconto", color = Color(0xFF6B7280), fontSize = 13.sp)
}

@Composable
internal fun ApplyCouponLabel() {
    Text("Aplicar", color = Color.White, fontWeight = FontWeight.Bold)
}

@Composable
internal fun BackToProfileLabel() {
    Text("Ir para o Perfil", color = Color(0xFF9CA3AF), fontSize = 12.sp)
}

@Composable
internal fun DismissPaywallLabel() {
    Text("Fechar", color = Color(0xFF9CA3AF), fontSize = 12.sp)
}

/** Closes the paywall (first state) and opens the profile tab (second state). */
@Suppress("UNCHECKED_CAST")
internal fun paywallPrimaryAction(first: MutableState<*>, second: MutableState<*>): Any {
    (first as MutableState<Boolean>).value = false
    (second as MutableState<AppNavTab>).value = AppNavTab.PROFILE
    return Unit
}

/** Closes the paywall (first state) and forgets the blocked movie and series waiting for payment. */
@Suppress("UNCHECKED_CAST")
internal fun paywallSecondaryAction(first: MutableState<*>, second: MutableState<*>, third: MutableState<*>): Any {
    (first as MutableState<Boolean>).value = false
    (second as MutableState<Any?>).value = null
    (third as MutableState<Any?>).value = null
    return Unit
}

internal fun updateProfileName(model: ProfileViewModel, value: String) = model.updateProfileName(value)

internal fun saveProfile(model: ProfileViewModel) = model.saveProfile()

/** Saves the profile unless a save is already running. */
internal fun submitProfile(model: ProfileViewModel, state: State<ProfileUiState>) {
    if (!state.value.isSavingCpf) model.saveProfile()
}

/** Signs out and clears the cached account and access flags. */
internal fun logoutProfile(model: ProfileViewModel, context: Context) {
    model.viewModelScope.launch { model.logoutAndClearPrefs(context) }
}
