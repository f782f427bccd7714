/*
 * Draws the login and free-trial form as one stateless composable, with every piece of state held
 * in MutableState objects passed in by the caller. currentStep picks the mode: LOGIN shows the
 * WhatsApp and password fields, while FREE_TRIAL adds an info badge and an optional name field and
 * changes the labels and button text. Switching mode, or going back to WELCOME, clears
 * errorMessage and successMessage, so a message from one mode does not carry into another.
 * Submitting is handed to handleSubmit, and both the button and the keyboard Done action are
 * blocked while isLoading is true. The caller fills the message states to report results, and
 * formFirstFieldRequester is attached to whichever field comes first in the current mode.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalrotix.app.util.tvDpadFocusable

/**
 * Each MutableState value is read during composition, so any write, from a click handler here or
 * from the caller, recomposes the form with the new mode, messages or field text. The text fields
 * write input into their states exactly as typed and validate nothing, so handleSubmit reads raw
 * values. The Color parameters are only applied as fills, borders and text colours.
 */
@Composable
internal fun LoginFormContent(
    inputBg: Color,
    borderDark: Color,
    orange500: Color,
    formFirstFieldRequester: FocusRequester,
    handleSubmit: () -> Unit,
    errorMessage: MutableState<String?>,
    successMessage: MutableState<String?>,
    currentStep: MutableState<OnboardingStep>,
    textGray: Color,
    amber500: Color,
    isLoading: MutableState<Boolean>,
    fullName: MutableState<String>,
    whatsapp: MutableState<String>,
    emerald500: Color,
    password: MutableState<String>,
    passwordVisible: MutableState<Boolean>,
) {
        // Sections stack top-down in the order they appear below. Mode-specific blocks sit inside
        // plain if checks, so when they are absent they take no space, including their trailing
        // spacers.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(22.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Navigation header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clears both messages before switching to WELCOME, so an old alert does not
                // reappear when the form is opened again. This button has no isLoading check, so
                // it stays usable while a submit is pending, unlike the segments and fields below.
                TextButton(
                    onClick = {
                        errorMessage.value = null
                        successMessage.value = null
                        currentStep.value = OnboardingStep.WELCOME
                    },
                    modifier = Modifier.tvDpadFocusable(RoundedCornerShape(8.dp)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("←", color = textGray, fontSize = 14.sp)
                        Spacer(Modifier.width(4.dp))
                        Text("Voltar", color = textGray, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Only FREE_TRIAL gets the trial title. LOGIN, and any other step value, falls
                // through to the account label.
                Text(
                    text = if (currentStep.value == OnboardingStep.FREE_TRIAL) "2 Dias Grátis" else "Acesso à Conta",
                    color = orange500,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.height(8.dp))

            // Segmented auth switcher (Login vs Teste Grátis)
            val loginSel = currentStep.value == OnboardingStep.LOGIN
            // Both values are read once per composition. loginSel is true only for LOGIN, so any
            // other step, FREE_TRIAL included, highlights the second segment. loadingSwitch
            // disables both segments while a submit is pending, so the mode cannot change during a
            // request.
            val loadingSwitch = isLoading.value
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(inputBg)
                    .border(1.dp, borderDark, RoundedCornerShape(12.dp))
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The selected segment paints the orange-to-amber gradient. The unselected one
                // paints a fully transparent gradient, so both branches pass a Brush to the same
                // background call. clip comes before background, so the fill is cut to the 9dp
                // rounded shape.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .tvDpadFocusable(RoundedCornerShape(9.dp), 1.03f)
                        .background(
                            if (loginSel) Brush.horizontalGradient(listOf(orange500, amber500))
                            else Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
                        )
                        .clickable(enabled = !loadingSwitch) {
                            // The step and both messages are written in the same click, so the
                            // next recomposition shows the new mode with no leftover alert.
                            currentStep.value = OnboardingStep.LOGIN
                            errorMessage.value = null
                            successMessage.value = null
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The white label marks the selected segment and textGray the other. This
                    // follows loginSel, so it always agrees with the gradient above.
                    Text(
                        text = "Fazer Login",
                        color = if (loginSel) Color.White else textGray,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Mirrors the LOGIN segment with the condition inverted: it is highlighted
                // whenever the step is not LOGIN.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .tvDpadFocusable(RoundedCornerShape(9.dp), 1.03f)
                        .background(
                            if (!loginSel) Brush.horizontalGradient(listOf(orange500, amber500))
                            else Brush.horizontalGradient(listOf(Color.Transparent, Color.Transparent))
                        )
                        .clickable(enabled = !loadingSwitch) {
                            // Clicking the segment that is already selected writes the same step
                            // again and still clears any message shown.
                            currentStep.value = OnboardingStep.FREE_TRIAL
                            errorMessage.value = null
                            successMessage.value = null
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Testar Grátis",
                        color = if (!loginSel) Color.White else textGray,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // 2 Days Free Trial info badge
            if (currentStep.value == OnboardingStep.FREE_TRIAL) {
                // Shown only in FREE_TRIAL. Its bottom padding separates it from the alerts below,
                // and orange500 copies at 0.12 and 0.3 alpha tint the fill and the border.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 14.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = orange500.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, orange500.copy(alpha = 0.3f)),
                ) {
                    Row(
                        modifier = Modifier.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("⏰", fontSize = 18.sp)
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(
                                text = "Acesso de 2 Dias Gratuito",
                                color = orange500,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            Spacer(Modifier.height(2.dp))
                            Text(
                                text = "Renove a qualquer hora por 1 mês completo",
                                color = textGray,
                                fontSize = 11.sp,
                            )
                        }
                    }
                }
            }

            // Alerts and error/success messages
            AnimatedVisibility(
                visible = errorMessage.value != null,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // AnimatedVisibility keeps this content composed while it fades out after
                // errorMessage becomes null. At that point let yields nothing, so the fading box
                // is empty and Text never receives a null.
                errorMessage.value?.let { msg ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 14.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(1733688447),
                        border = BorderStroke(
                            1.dp,
                            Color(1733688447).copy(alpha = 0.25f)
                        ),
                    ) {
                        // Top alignment keeps the icon on the first line when a long message wraps
                        // onto several lines.
                        Row(
                            modifier = Modifier.padding(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text("⚠️", fontSize = 12.sp)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = msg,
                                color = Color(4292400469L),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }

            AnimatedVisibility(
                visible = successMessage.value != null,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // Works like the error alert. The let guard covers the fade-out after
                // successMessage is cleared.
                successMessage.value?.let { msg ->
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 14.dp),
                        shape = RoundedCornerShape(10.dp),
                        color = Color(522644687),
                        border = BorderStroke(
                            1.dp,
                            Color(522644687).copy(alpha = 0.25f)
                        ),
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Text("🚀", fontSize = 12.sp)
                            Spacer(Modifier.width(8.dp))
                            // Uses its own text colour plus Medium weight, which the error text
                            // does not use, so the two alerts differ by more than their icons.
                            Text(
                                text = msg,
                                color = Color(4281620073L),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    }
                }
            }

            // 1. Full Name (Only for Free Trial)
            if (currentStep.value == OnboardingStep.FREE_TRIAL) {
                // The requester is attached to exactly one field per mode: this field in
                // FREE_TRIAL, the WhatsApp field in LOGIN, and neither field for any other step. A
                // requestFocus call on it therefore lands on the first field shown.
                Text("Seu Nome (Opcional)", color = Color(4291941851L), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // No keyboardActions are set, so ImeAction.Next runs the default action, which
                // moves focus forward. Like every field here, it is disabled while isLoading is
                // true, so the values cannot change under a pending submit.
                OutlinedTextField(
                    value = fullName.value,
                    onValueChange = { fullName.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(Modifier.focusRequester(formFirstFieldRequester)),
                    enabled = !isLoading.value,
                    placeholder = { Text("João da Silva", color = textGray, fontSize = 13.sp) },
                    leadingIcon = { Text("👤", color = textGray, fontSize = 14.sp) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next,
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = inputBg,
                        unfocusedContainerColor = inputBg,
                        cursorColor = orange500,
                        focusedBorderColor = orange500,
                        unfocusedBorderColor = borderDark,
                    ),
                )
                // This spacer sits inside the FREE_TRIAL block, so LOGIN gets no extra gap above
                // the WhatsApp label.
                Spacer(Modifier.height(14.dp))
            }

            // 2. WhatsApp Number
            Text("Número de WhatsApp (com DDD)", color = Color(4291941851L), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(6.dp))
            // KeyboardType.Phone only chooses the on-screen keyboard and does not filter
            // characters. The placeholder offers both a formatted and a digits-only form, and
            // nothing here strips or checks what is typed. The focusRequester is added only in
            // LOGIN; otherwise an empty Modifier is chained, which changes nothing.
            OutlinedTextField(
                value = whatsapp.value,
                onValueChange = { whatsapp.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (currentStep.value == OnboardingStep.LOGIN) Modifier.focusRequester(formFirstFieldRequester) else Modifier),
                enabled = !isLoading.value,
                placeholder = { Text("(11) 90000-0000 ou 11900000000", color = textGray, fontSize = 13.sp) },
                leadingIcon = { Text("📱", color = emerald500, fontSize = 14.sp) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = inputBg,
                    unfocusedContainerColor = inputBg,
                    cursorColor = orange500,
                    focusedBorderColor = orange500,
                    unfocusedBorderColor = borderDark,
                ),
            )
            Spacer(Modifier.height(14.dp))

            // 3. Password
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The label changes by mode: a create-password prompt for FREE_TRIAL, and an
                // existing-password prompt for LOGIN or any other step.
                Text(
                    text = if (currentStep.value == OnboardingStep.FREE_TRIAL) "Crie uma Senha" else "Sua Senha",
                    color = Color(4291941851L),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The six-character minimum is only shown as a hint. This form does not check it.
                Text("Mínimo 6 caracteres", color = textGray.copy(alpha = 0.7f), fontSize = 11.sp)
            }
            Spacer(Modifier.height(6.dp))
            // passwordVisible chooses between plain text and PasswordVisualTransformation, and the
            // trailing icon shows its current value and toggles it when tapped. The Done action checks isLoading before
            // calling handleSubmit, so the keyboard path follows the same rule as the button: no
            // submit while one is pending.
            OutlinedTextField(
                value = password.value,
                onValueChange = { password.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading.value,
                placeholder = { Text("••••••••", color = textGray, fontSize = 13.sp) },
                leadingIcon = { Text("🔒", color = textGray, fontSize = 14.sp) },
                trailingIcon = {
                    Text(
                        text = if (passwordVisible.value) "🙈" else "👁",
                        color = textGray,
                        fontSize = 16.sp,
                        modifier = Modifier
                            .clickable { passwordVisible.value = !passwordVisible.value }
                            .padding(horizontal = 4.dp),
                    )
                },
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { if (!isLoading.value) handleSubmit() }),
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = inputBg,
                    unfocusedContainerColor = inputBg,
                    cursorColor = orange500,
                    focusedBorderColor = orange500,
                    unfocusedBorderColor = borderDark,
                ),
            )

            // The button uses the same !isLoading check as the Done action. Its disabled container
            // keeps orange500 at half alpha, so it stays visible while a submit is pending.
            Spacer(Modifier.height(20.dp))

            // Submit Call to Action Button
            Button(
                onClick = { handleSubmit() },
                modifier = Modifier
                    .fillMaxWidth()
                    .tvDpadFocusable(RoundedCornerShape(12.dp), 1.02f),
                enabled = !isLoading.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = orange500,
                    disabledContainerColor = orange500.copy(alpha = 0.5f),
                ),
                contentPadding = PaddingValues(vertical = 14.dp),
            ) {
                // isLoading is checked first, so a pending submit shows the waiting text in either
                // mode. For example, FREE_TRIAL with isLoading true shows the waiting text, and
                // with isLoading false shows the trial text. LOGIN, or any other step, shows the
                // login text.
                Text(
                    text = when {
                        isLoading.value -> "Aguarde..."
                        currentStep.value == OnboardingStep.FREE_TRIAL -> "Começar Teste Grátis"
                        else -> "Entrar"
                    },
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
}
