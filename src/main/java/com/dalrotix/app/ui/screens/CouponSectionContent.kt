/*
 * Renders the coupon row: a text field bound to the profile UI state and an apply button, with a
 * feedback line beneath. Each keystroke goes to the view model's onCouponInputChanged, and the
 * field shows whatever couponInput the state then holds, so the view model owns the text. Apply
 * calls applyCouponCode, and its result comes back only through couponFeedback and isCouponValid.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.util.tvDpadFocusable

/**
 * Coupon input field with apply button and validation feedback.
 */
@Composable
internal fun AnimatedVisibilityScope.CouponSectionContent(
    uiStateDelegate: State<ProfileUiState>,
    viewModel: ProfileViewModel
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Reading the delegated state here makes this Column content re-run whenever
        // ProfileUiState changes, so the field text, button enablement and feedback all follow the
        // latest state.
        val uiState by uiStateDelegate
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val couponInput = uiState.couponInput
            val onCouponChange = { it: String -> viewModel.onCouponInputChanged(it) }
            // Modifier.weight comes from the enclosing Row's scope; a weight of 1 gives the field
            // all the width left after the button and the 8dp gap.
            val weightModifier = Modifier.weight(1f)
            val androidRoundedCornerShape = RoundedCornerShape(10.dp)
            val androidOutlinedTextFieldDefaults = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Black.copy(alpha = 0.45f),
                unfocusedContainerColor = Color.Black.copy(alpha = 0.45f),
                cursorColor = Color(0xFFF59E0B),
                focusedBorderColor = Color(0xFFF59E0B),
                unfocusedBorderColor = Color.White.copy(alpha = 0.12f)
            )
            // No local text state is kept, so if onCouponInputChanged stored a different string,
            // the field would display that string instead of what was typed.
            OutlinedTextField(
                value = couponInput,
                onValueChange = (onCouponChange),
                modifier = (weightModifier),
                placeholder = { Text("Código do cupom") },
                singleLine = true,
                shape = (androidRoundedCornerShape),
                colors = (androidOutlinedTextFieldDefaults)
            )
            // isBlank treats whitespace-only input as empty, so three spaces keep the button
            // disabled just like an empty field.
            val couponNotBlank = !uiState.couponInput.isBlank()
            val androidRoundedCornerShape2 = RoundedCornerShape(10.dp)
            val androidButtonDefaults = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFF59E0B).copy(alpha = 0.2f),
                contentColor = Color(0xFFFBBF24)
            )
            // The focus modifier gets the same 10dp rounded shape that the button draws with.
            Button(
                onClick = { viewModel.applyCouponCode() },
                modifier = Modifier
                    .height(48.dp)
                    .tvDpadFocusable(RoundedCornerShape(10.dp)),
                enabled = (couponNotBlank),
                shape = (androidRoundedCornerShape2),
                colors = (androidButtonDefaults),
                content = { Text("Aplicar") }
            )
        }
        // Nothing is shown while couponFeedback is null. Once it is set, isCouponValid picks green
        // or red, so the colour only matches the message when both fields are updated together.
        uiState.couponFeedback?.let { feedback ->
            Text(
                text = (feedback),
                color = Color(if (uiState.isCouponValid) 0xFF34D399 else 0xFFF87171),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
