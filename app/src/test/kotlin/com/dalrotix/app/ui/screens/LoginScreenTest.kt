/*
 * Checks that the login form's validation blocks submission in both sign-in and free-trial modes.
 * A single composed LoginScreen goes through these steps: switch to sign-in, submit with
 * everything empty, with a short number, and with a full number but no password. It then switches
 * to the trial, types five characters, reveals them and submits. Each step asserts the matching
 * alert, and the flag set by onLoginSuccess must still be false at the end.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalrotix.app.testing.composeActivityRule
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login form's checks: nothing is sent until the number has its DDD and the password 6 characters. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    @Test
    fun anEmptyOrShortNumberOrPasswordIsRefusedInBothModes() {
        var signedIn = false
        compose.setContent { LoginScreen(onLoginSuccess = { signedIn = true }, onBack = {}) }

        compose.onNodeWithText("Já sou cliente — entrar na minha conta").performScrollTo().performClick()
        compose.onNodeWithText("Entrar").performScrollTo().performClick()
        compose.onNodeWithText("Informe seu número de WhatsApp.").assertExists()

        // The empty number field is found by its placeholder; once filled, it is found by the
        // typed text instead.
        compose.onNodeWithText("(11) 90000-0000 ou 11900000000").performTextInput("(11) 9000")
        compose.onNodeWithText("Entrar").performScrollTo().performClick()
        compose.onNodeWithText("Número de WhatsApp inválido. Use o DDD, ex.: 11900000000.").assertExists()

        compose.onNodeWithText("(11) 9000").performTextReplacement("(11) 90000-0000")
        compose.onNodeWithText("Entrar").performScrollTo().performClick()
        compose.onNodeWithText("Informe sua senha.").assertExists()

        // The same checks guard the free-trial sign-up; switching mode clears the old alert.
        compose.onNodeWithText("Testar Grátis").performScrollTo().performClick()
        // The password field is found by its masked placeholder, and five characters is one short
        // of the minimum.
        compose.onNodeWithText("••••••••").performTextInput("12345")
        // The eye shows the typed password.
        compose.onNodeWithText("12345").assertDoesNotExist()
        compose.onNodeWithText("👁").performClick()
        compose.onNodeWithText("12345").assertExists()
        // performScrollTo precedes each click so buttons below the fold receive it.
        compose.onNodeWithText("Começar Teste Grátis").performScrollTo().performClick()
        compose.onNodeWithText("A senha precisa ter no mínimo 6 caracteres.").assertExists()
        assertFalse(signedIn)
    }
}
