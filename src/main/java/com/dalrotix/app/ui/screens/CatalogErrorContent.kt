/*
 * Builds the failure card shown when catalog loading ends in an error. The card holds an icon, a
 * title, the error message taken from the state and a retry button. Pressing retry calls refresh
 * on the view model. The button registers retryButtonRequester so the screen can move D-pad focus
 * onto it. The body runs inside a ColumnScope that the caller supplies through invoke.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.theme.orangePrimary
import com.dalrotix.app.ui.viewmodel.CatalogUiState
import com.dalrotix.app.ui.viewmodel.CatalogViewModel
import com.dalrotix.app.util.tvDpadFocusable

/**
 * The state is typed as the general CatalogUiState, but the body casts it to Error. Callers must
 * therefore build this only for an Error state, since any other state throws ClassCastException
 * during composition.
 */
internal class CatalogErrorContent(
    private val state: com.dalrotix.app.ui.viewmodel.CatalogUiState,
    private val retryButtonRequester: FocusRequester,
    private val viewModel: CatalogViewModel,
) {

    // Card body shown when loading the catalog failed, with a retry button.
    private val content: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The cloud icon is decorative, so it has no content description and the title text
            // carries the meaning.
            Icon(
                imageVector = Icons.Default.CloudOff,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = orangePrimary,
            )
            // Spacing grows down the card: 12 dp under the icon, 6 dp under the title and 16 dp
            // above the button.
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Falha no Cat\u00e1logo",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = (state as CatalogUiState.Error).message,
                color = Color.Gray,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            // This button is the card's only focusable element, and scaleOnFocus enlarges it by 5
            // percent while it has focus.
            Button(
                onClick = { viewModel.refresh() },
                modifier = Modifier.tvDpadFocusable(
                    shape = RoundedCornerShape(8.dp),
                    scaleOnFocus = 1.05f,
                    focusRequester = retryButtonRequester,
                ),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = orangePrimary),
            ) {
                Text("Tentar novamente")
            }
        }
    }

    /**
     * Runs the card body with the caller's ColumnScope as its receiver.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) = scope.content()
}
