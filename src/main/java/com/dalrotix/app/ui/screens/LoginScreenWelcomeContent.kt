/*
 * Shows the first onboarding screen: a title, a short pitch and two full-width buttons that choose
 * the next step. Both buttons write to the same three MutableState holders passed in by the
 * caller. Each clears errorMessage and successMessage first and then sets currentStep to
 * FREE_TRIAL or LOGIN. The caller owns this state, and this composable only writes it.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.util.tvDpadFocusable

/**
 * The welcomePrimaryRequester is attached only to the free-trial button, so a caller that requests
 * focus through it puts the D-pad on that button rather than on the login button.
 */
@Composable
internal fun WelcomeContent(
    textGray: Color,
    orange500: Color,
    welcomePrimaryRequester: FocusRequester,
    borderDark: Color,
    inputBg: Color,
    errorMessage: MutableState<String?>,
    successMessage: MutableState<String?>,
    currentStep: MutableState<OnboardingStep>
) {
    // The 24 dp padding applies on every side inside the full width, so buttons that fill the
    // width stop 24 dp short of each edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Bem-vindo ao DalroTix", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, color = Color.White, textAlign = TextAlign.Center)
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "Experimente gratuitamente todo o catálogo por 2 dias completos apenas com o seu WhatsApp, ou acesse a sua conta.",
            fontSize = 13.sp,
            color = textGray,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        Spacer(modifier = Modifier.height(22.dp))

        Button(
            onClick = {
                errorMessage.value = null
                successMessage.value = null
                currentStep.value = OnboardingStep.FREE_TRIAL
            },
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = orange500),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .tvDpadFocusable(
                    shape = RoundedCornerShape(16.dp),
                    scaleOnFocus = 1.02f,
                    focusRequester = welcomePrimaryRequester
                )
        ) {
            Text("📱 ", fontSize = 16.sp)
            Text("Teste Grátis de 2 Dias", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color.White)
        }

        Spacer(modifier = Modifier.height(14.dp))

        OutlinedButton(
            onClick = {
                errorMessage.value = null
                successMessage.value = null
                currentStep.value = OnboardingStep.LOGIN
            },
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = inputBg,
                contentColor = Color.White
            ),
            border = BorderStroke(1.dp, borderDark),
            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 16.dp),
            modifier = Modifier
                .fillMaxWidth()
                .tvDpadFocusable(shape = RoundedCornerShape(16.dp), scaleOnFocus = 1.02f)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no contentDescription; the text beside it carries the button's
                // meaning.
                Icon(Icons.Default.Person, contentDescription = null, tint = textGray, modifier = Modifier.size(16.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("Já sou cliente — entrar na minha conta", fontWeight = FontWeight.Bold, fontSize = 12.sp, color = Color.White)
            }
        }
    }
}
