/*
 * Opens the checkout panel of ProfileScreen with a real ProfileViewModel and applies two coupons:
 * one that coupons.json does not hold and one that it does. After each, it checks the feedback
 * message and the price on the PIX button. Aplicar stays disabled while the code field is empty,
 * and the coupon file is written only after that check.
 */
package com.dalrotix.app.ui.screens

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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

    @Test
    fun aRefusedCouponKeepsThePriceAndAnAcceptedOneLowersIt() {
        val model = ProfileViewModel()
        compose.setContent { ProfileScreen(onLogout = {}, viewModel = model) }
        // The checkout panel and its coupon field appear only after tapping Assinar.
        compose.onNodeWithText("Assinar").performScrollTo().performClick()
        val apply = compose.onNodeWithText("Aplicar").performScrollTo()
        apply.assertIsNotEnabled()

        Stubs.write("coupons.json", """[{"code": "PROMO10", "percent_off": 10}]""")
        // The padded, lower-case " promo1 " is not PROMO10, so it is refused and the price stays
        // at 29,90.
        compose.onNodeWithText("Código do cupom").performTextInput(" promo1 ")
        apply.assertIsEnabled().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Cupom inválido ou expirado.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ativar VIP 30 Dias via PIX · R$ 29,90").assertExists()

        // 29,90 less 10% is exactly 26,91. The entered " promo10 " is stored trimmed and
        // upper-cased as PROMO10.
        compose.onNodeWithText(" promo1 ").performTextReplacement(" promo10 ")
        apply.performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Cupom aplicado: 10% de desconto.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Ativar VIP 30 Dias via PIX · R$ 26,91").assertExists()
        assertEquals("PROMO10", model.uiState.value.appliedCouponCode)
    }
}
