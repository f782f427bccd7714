/*
 * Renders the body of a confirmation dialog for leaving live TV. It shows an icon badge, a title
 * and a hint, then a row of two equal-width buttons. The caller owns all state: this function only
 * writes false into the two MutableState flags it is given, and the caller decides what those
 * flags show or hide. D-pad focus is wired through three caller-supplied FocusRequesters, so
 * moving left or down from either button is blocked and moving up goes to a virtual back target.
 * "No" only dismisses, while "Yes" dismisses, leaves full screen and then calls the exit callback.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.OrangePrimary

/**
 * Only the No and Yes requesters are attached here. The virtual back requester is used only as an
 * up target, so it must be attached to a node elsewhere for that move to land. The three content
 * lambdas supply the icon and the button labels.
 */
@Composable
internal fun ExitLiveTvDialogContent(
    exitDialogNoFocusRequester: FocusRequester,
    exitDialogYesFocusRequester: FocusRequester,
    onFullScreenChange: (Boolean) -> Unit,
    onExitLiveTv: () -> Unit,
    exitDialogVirtualBackFocusRequester: FocusRequester,
    showExitLiveTvDialog: MutableState<Boolean>,
    isDualPanelOpen: MutableState<Boolean>,
    iconContent: @Composable () -> Unit,
    noButtonContent: @Composable () -> Unit,
    yesButtonContent: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.padding(
            horizontal = 24.dp,
            vertical = 22.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon content is drawn inside a 48dp circle filled with the primary orange at 16%
        // alpha.
        Surface(
            modifier = Modifier.size(48.dp),
            shape = CircleShape,
            color = OrangePrimary.copy(alpha = 0.16f),
            content = iconContent
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = "Sair do TV ao Vivo e voltar à tela inicial?",
            color = Color.White,
            fontSize = 16.5.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp
        )
        Spacer(modifier = Modifier.height(6.dp))
        // The hint text mentions pressing Back again, but that key is handled by the caller, not
        // here.
        Text(
            text = "Pressione Voltar novamente ou escolha uma opção abaixo.",
            color = Color(4287931320L),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(20.dp))
        // With weight(1.0f) on both buttons, each takes half of the width that remains after the
        // 12dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // "No" button: right goes to "Yes", up to the virtual back button, left/down are blocked
            val noButtonModifier = Modifier.weight(1.0f).height(44.dp)
                .focusRequester(exitDialogNoFocusRequester)
                .focusProperties {
                    // Cancel makes the move a no-op, so focus stays on this button instead of
                    // leaving the dialog.
                    left = FocusRequester.Cancel
                    right = exitDialogYesFocusRequester
                    up = exitDialogVirtualBackFocusRequester
                    down = FocusRequester.Cancel
                }
                .liveTvDpadFocusable(RoundedCornerShape(12.dp), 1.05f)
                .clickable {
                    // Clearing both flags closes the dual panel along with the dialog, rather than
                    // returning to it.
                    showExitLiveTvDialog.value = false
                    isDualPanelOpen.value = false
                }
            Surface(
                modifier = noButtonModifier,
                shape = RoundedCornerShape(12.dp),
                color = Color(4280494138L),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.15f)),
                content = noButtonContent
            )
            // "Yes" button: left goes to "No", up to the virtual back button, right/down are blocked
            val yesButtonModifier = Modifier.weight(1.0f).height(44.dp)
                .focusRequester(exitDialogYesFocusRequester)
                .focusProperties {
                    left = exitDialogNoFocusRequester
                    right = FocusRequester.Cancel
                    up = exitDialogVirtualBackFocusRequester
                    down = FocusRequester.Cancel
                }
                .liveTvDpadFocusable(
                    shape = RoundedCornerShape(12.dp),
                    focusedScale = 1.05f,
                    borderColor = Color.White
                ).clickable {
                    // This is the same dismissal as the No button, followed by two extra steps.
                    showExitLiveTvDialog.value = false
                    isDualPanelOpen.value = false
                    // Full screen is switched off before the exit callback runs, so onExitLiveTv
                    // is invoked after that change has been requested.
                    onFullScreenChange.invoke(false)
                    onExitLiveTv.invoke()
                }
            Surface(
                modifier = yesButtonModifier,
                shape = RoundedCornerShape(12.dp),
                color = OrangePrimary,
                content = yesButtonContent
            )
        }
    }
}
