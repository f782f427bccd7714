/*
 * Lays out the paywall as a bordered, rounded card centered in a full-screen scrollable column.
 * Every input is handed unchanged to PaywallCardBody, which renders the card's contents. This
 * function holds no state of its own: the mutable states, view model, scope, context and focus
 * requester all come from the caller. Changes made inside the body therefore flow back to whoever
 * owns those objects.
 */
package com.dalrotix.app.ui

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import kotlinx.coroutines.CoroutineScope

@Composable
fun PaywallCardContent(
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
    // Modifier order matters here. fillMaxSize sets the viewport before verticalScroll, so the
    // system-bar insets and the 22/18 dp padding sit inside the scrolled content. A short card is
    // centered, while a tall one can scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 22.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The border is the accent color at 55% opacity. The 26 dp rounded shape also clips the
        // surface's content.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(26.dp),
            color = Color(0xFF12141E),
            border = BorderStroke(
                1.5.dp,
                Color(0xFFFF6B00).copy(alpha = 0.55f)
            )
        ) {
            // Parameters pass straight through by name with no transformation. Adding an input to
            // the body means adding it both here and to this function's signature.
            PaywallCardBody(
                wasSubscriber = wasSubscriber,
                paywallPrimaryFocusRequester = paywallPrimaryFocusRequester,
                blockedCardTitle = blockedCardTitle,
                profileState = profileState,
                profileViewModel = profileViewModel,
                copiedPix = copiedPix,
                context = context,
                coroutineScope = coroutineScope,
                showExpiredPaywallModal = showExpiredPaywallModal,
                currentTab = currentTab
            )
        }
    }
}
