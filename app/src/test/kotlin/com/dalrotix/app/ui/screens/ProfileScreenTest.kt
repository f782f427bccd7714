package com.dalrotix.app.ui.screens

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.dalrotix.app.testing.Stubs
import com.dalrotix.app.testing.composeActivityRule
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile's checkout panel: the coupon's feedback and the price the PIX is made for. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeActivityRule(compose)

    private fun checkoutAnswers(json: String) = Stubs.write("files/backend.example/api/checkout/pix", json)

    @Test
    fun aRefusedCouponKeepsThePriceAndAnAcceptedOneLowersIt() {
        val model = ProfileViewModel()
        compose.setContent { ProfileScreen(onLogout = {}, viewModel = model) }
        compose.onNodeWithText("Assinar").performScrollTo().performClick()
        val apply = compose.onNodeWithText("Aplicar").performScrollTo()
        apply.assertIsNotEnabled()

        checkoutAnswers("""{"valid": false, "message": "Cupom expirado."}""")
        compose.onNodeWithText("Código do cupom").performTextInput(" promo10 ")
        apply.assertIsEnabled().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Cupom expirado.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ativar VIP 30 Dias via PIX · R$ 29,90").assertExists()

        checkoutAnswers("""{"valid": true, "amount": 19.9}""")
        apply.performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Cupom aplicado!")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ativar VIP 30 Dias via PIX · R$ 19,90").assertExists()
        assertEquals("PROMO10", model.uiState.value.appliedCouponCode)
    }
}
