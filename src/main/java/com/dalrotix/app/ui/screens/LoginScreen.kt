/*
 * Runs sign-in as a two-step screen, with the current step held in currentStep and changed by the
 * step content or by the back handler. The form fields, the loading flag and the messages live
 * here as remembered state and are handed to WelcomeContent and LoginFormContent, which read and
 * write them. handleSubmit checks the form with validateLoginForm, then runs the free-trial
 * registration or the sign-in on the IO dispatcher, chosen by the step at submit time. It turns
 * the Result into a message or a call to onLoginSuccess. On TV, focus moves to each step's first
 * control once that step has been drawn.
 */
package com.dalrotix.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dalrotix.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The screen shown while nobody is signed in: a welcome step, then the form to sign in or to start
 * the free trial with a WhatsApp number and a password. onLoginSuccess runs once a session is open.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isTvMode = rememberTvModeState()

    val inputBg = Color(0xFF12141C)
    val borderDark = Color(0xFF2A2E3A)
    val orange500 = Color(0xFFF97316)
    val amber500 = Color(0xFFF59E0B)
    val emerald500 = Color(0xFF10B981)
    val textGray = Color(0xFF9CA3AF)

    // All form state is remembered here rather than in the children, so going back to the welcome
    // step and returning keeps what was typed.
    val currentStep = remember { mutableStateOf(OnboardingStep.WELCOME) }
    val fullName = remember { mutableStateOf("") }
    val whatsapp = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val welcomePrimaryRequester = remember { FocusRequester() }
    val formFirstFieldRequester = remember { FocusRequester() }

    // Back from the form returns to the welcome step; from the welcome step it is the caller's.
    BackHandler(enabled = currentStep.value != OnboardingStep.WELCOME && !isLoading.value) {
        errorMessage.value = null
        successMessage.value = null
        currentStep.value = OnboardingStep.WELCOME
    }
    // This handler is never enabled together with the one above. While loading on the form step
    // neither is enabled, so back goes to whatever handler sits outside this screen.
    BackHandler(enabled = currentStep.value == OnboardingStep.WELCOME, onBack = onBack)

    // On TV each step starts with focus on its first control.
    LaunchedEffect(currentStep.value, isTvMode.value) {
        if (!isTvMode.value) return@LaunchedEffect
        // Waits one frame so the new step's controls are composed and their requesters attached
        // before focus is requested.
        withFrameNanos { }
        // requestFocus throws when its requester is not attached to any node, so a miss is ignored
        // here instead of crashing.
        runCatching {
            if (currentStep.value == OnboardingStep.WELCOME) welcomePrimaryRequester.requestFocus()
            else formFirstFieldRequester.requestFocus()
        }
    }

    val handleSubmit: () -> Unit = submit@{
        if (isLoading.value) return@submit
        // The step is captured now, so the choice of call and of messages follows the step the
        // form was sent from.
        val step = currentStep.value
        val problem = validateLoginForm(whatsapp.value, password.value)
        // A validation problem replaces any success text and stops before any network call.
        if (problem != null) {
            successMessage.value = null
            errorMessage.value = problem
            return@submit
        }
        errorMessage.value = null
        successMessage.value = null
        // This is set before launching, so the guard above and the back handler treat the request
        // as running at once.
        isLoading.value = true
        scope.launch {
            // Network work runs on the IO dispatcher. The code after withContext resumes on the
            // composition scope's dispatcher, where the state is updated.
            val result = withContext(Dispatchers.IO) {
                if (step == OnboardingStep.FREE_TRIAL) {
                    RegisterFreeTrialWithWhatsAppBlock(whatsapp.value, fullName.value, context, password.value)(this)
                } else {
                    SupabaseAuthManager.signInWithWhatsApp(whatsapp.value, context, password.value)
                }
            }
            // The flag is cleared before the result is examined, so every branch below leaves the
            // form usable again.
            isLoading.value = false
            val user = result.getOrNull()
            when {
                // A user in the Result is a success for either step. The message is set before
                // onLoginSuccess, which may take the screen away.
                user != null -> {
                    successMessage.value =
                        if (step == OnboardingStep.FREE_TRIAL) "Teste grátis ativado! Aproveite seus 2 dias." else "Bem-vindo de volta!"
                    onLoginSuccess()
                }
                // For the free trial the error's own message is shown, with a fixed text when it
                // has none.
                result.isFailure && step == OnboardingStep.FREE_TRIAL ->
                    errorMessage.value = result.exceptionOrNull()?.message ?: "Não foi possível criar o teste grátis."
                result.isFailure -> errorMessage.value = "Número de WhatsApp ou senha incorretos."
                else -> errorMessage.value = "Conta criada, mas não foi possível entrar. Tente fazer login."
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF07080C)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 460.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Image(
                painter = painterResource(id = R.drawable.dalrotix_logo),
                contentDescription = "DalroTix",
                modifier = Modifier.size(72.dp)
            )
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = Color(0xFF0D0F16),
                border = BorderStroke(1.dp, borderDark)
            ) {
                // Both step contents receive currentStep, so either may change the step. Only the
                // form receives handleSubmit.
                if (currentStep.value == OnboardingStep.WELCOME) {
                    WelcomeContent(
                        textGray, orange500, welcomePrimaryRequester, borderDark, inputBg,
                        errorMessage, successMessage, currentStep
                    )
                } else {
                    LoginFormContent(
                        inputBg, borderDark, orange500, formFirstFieldRequester, handleSubmit, errorMessage,
                        successMessage, currentStep, textGray, amber500, isLoading, fullName, whatsapp, emerald500,
                        password, passwordVisible
                    )
                }
            }
        }
    }
}

/**
 * What is wrong with the form, or null when it can be sent: the number needs its DDD (10 or 11
 * digits, or 12-13 with the country code 55) and the password at least 6 characters.
 */
internal fun validateLoginForm(whatsapp: String, password: String): String? {
    // Spaces, brackets, dashes and a plus sign are dropped first. "+55 (11) 90000-0000" becomes 13
    // digits and passes, while "1190000" has 7 and fails.
    val digits = whatsapp.filter { it.isDigit() }
    // The checks run in order and the first failure wins, so a number problem is reported before
    // any password problem.
    return when {
        digits.isEmpty() -> "Informe seu número de WhatsApp."
        digits.length < 10 || digits.length > 13 -> "Número de WhatsApp inválido. Use o DDD, ex.: 11900000000."
        password.isEmpty() -> "Informe sua senha."
        password.length < 6 -> "A senha precisa ter no mínimo 6 caracteres."
        else -> null
    }
}
