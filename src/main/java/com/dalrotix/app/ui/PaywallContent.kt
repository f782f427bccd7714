/*
 * Renders the renewal paywall as a composable object whose invoke() draws one column of UI from
 * state that the caller owns and passes in. The header wording depends on wasSubscriber, and the
 * price banner reads the current ProfileUiState. What comes next depends on whether pixCode is
 * blank. When it is blank, the screen offers coupon entry and a button that generates a PIX
 * checkout through ProfileViewModel. When it is not blank, it shows a QR image, the copy-and-paste
 * code, a copy-to-clipboard button and a payment-confirmation button. Every user action either
 * calls the view model or writes one of the passed MutableState holders, so the caller sees the
 * changes on its next recomposition.
 */
package com.dalrotix.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dalrotix.app.ui.viewmodel.ProfileUiState
import com.dalrotix.app.ui.viewmodel.ProfileViewModel
import com.dalrotix.app.util.tvDpadFocusable
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor holds only references: the modal visibility flag, the current tab, the copied
 * flag and the blocked title all belong to the caller, and this class writes into them rather than
 * keeping state of its own.
 */
class PaywallContent(
    private val wasSubscriber: Boolean,
    private val paywallPrimaryFocusRequester: FocusRequester,
    private val blockedCardTitle: MutableState<String>,
    private val profileState: State<ProfileUiState>,
    private val profileViewModel: ProfileViewModel,
    private val copiedPix: MutableState<Boolean>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val showExpiredPaywallModal: MutableState<Boolean>,
    private val currentTab: MutableState<AppNavTab>
) {
    /**
     * Reads profileState.value on every recomposition, so prices, the coupon feedback and the
     * checkout stage follow the view model's state without any extra wiring.
     */
    @Composable
    operator fun invoke() {
        // The header and the body text switch together on wasSubscriber, so a former paying user
        // and a trial user each get one consistent message pair.
        val title = if (wasSubscriber) "Sua Assinatura Mensal Expirou" else "Seu Teste Grátis de 2 Dias Acabou!"
        val body = if (wasSubscriber) {
            "O seu período pago de 30 dias chegou ao fim. Renove agora via PIX SyncPay para liberar novamente todos os filmes, séries e canais ao vivo por +30 dias!"
        } else {
            "Esperamos que tenha gostado dos seus 2 dias de teste grátis! Para continuar assistindo sem limites, assine 1 mês (30 dias) via PIX instantâneo."
        }

        // Formats with the pt-BR locale, which uses a comma as the decimal separator: an
        // effectiveVipPrice of 19.9 becomes "19,90", and the literal "R$ " is added where the text
        // is shown.
        val vipPriceText = String.format(Locale("pt", "BR"), "%.2f", profileState.value.effectiveVipPrice)
        val planPriceText = String.format(Locale("pt", "BR"), "%.2f", profileState.value.vipPlanPrice)

        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0xFFFF6B00), Color(0xFFFF9500))
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.WorkspacePremium,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    tint = Color.White
                )
            }

            Text(
                text = title,
                color = Color.White,
                fontSize = 21.sp,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center
            )

            // The card title is shown only when it holds non-whitespace text, so an empty or blank
            // value drops the whole surface rather than leaving an empty box.
            if (blockedCardTitle.value.isNotBlank()) {
                Surface(
                    shape = RoundedCornerShape(10.dp),
                    color = Color(0xFF1D2130)
                ) {
                    BlockedCardTitle(label = blockedCardTitle.value)
                }
            }

            Text(
                text = body,
                color = Color(0xFF9CA3AF),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp
            )

            // Banner de preço resumido
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF0B0D14))
                    .border(1.dp, Color(0xFF232738), RoundedCornerShape(16.dp))
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "Assinatura Mensal DalroTix VIP",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "+30 Dias de Acesso Completo • Liberação Automática",
                        color = Color(0xFF6EE7B7),
                        fontSize = 11.5.sp
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The old price appears only when the coupon is valid and actually lowers the
                    // price. For example, with vipPlanPrice 29.90 and effectiveVipPrice 19.90 the
                    // banner shows "De R$ 29,90" above "R$ 19,90". A valid coupon that leaves the
                    // price equal hides the old price.
                    if (profileState.value.isCouponValid && profileState.value.effectiveVipPrice < profileState.value.vipPlanPrice) {
                        Text(
                            text = "De R$ $planPriceText",
                            color = Color(0xFF9CA3AF),
                            fontSize = 11.sp
                        )
                    }
                    Text(
                        text = "R$ $vipPriceText",
                        color = Color(0xFFFF6B00),
                        fontSize = 19.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // Código de Cupom
            if (profileState.value.pixCode.isBlank()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The field shows couponInput from the state and sends each edit to the view
                    // model, so the text shown is always whatever the view model stores.
                    OutlinedTextField(
                        value = profileState.value.couponInput,
                        onValueChange = { profileViewModel.onCouponInputChanged(it) },
                        modifier = Modifier.weight(1f),
                        placeholder = { CouponPlaceholder() },
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedContainerColor = Color(0xFF0B0D14),
                            unfocusedContainerColor = Color(0xFF0B0D14),
                            cursorColor = Color(0xFF10B981),
                            focusedBorderColor = Color(0xFF10B981),
                            unfocusedBorderColor = Color(0xFF232738)
                        )
                    )
                    // Applying the coupon only asks the view model. The resulting validity, price
                    // and feedback return through profileState and redraw the banner and the
                    // feedback line.
                    Button(
                        onClick = { profileViewModel.applyCouponCode() },
                        modifier = Modifier
                            .height(52.dp)
                            .tvDpadFocusable(shape = RoundedCornerShape(12.dp)),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981))
                    ) {
                        ApplyCouponLabel()
                    }
                }

                // A null or blank couponFeedback shows nothing. Otherwise the message is green
                // when isCouponValid is true and red when it is false.
                profileState.value.couponFeedback?.takeIf { it.isNotBlank() }?.let { feedback ->
                    Text(
                        text = feedback,
                        color = if (profileState.value.isCouponValid) Color(0xFF6EE7B7) else Color(0xFFF87171),
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }

                // The lambda reads effectiveVipPrice at click time, not at composition time, so a
                // coupon applied just before the tap is already reflected in the amount sent. The
                // button stays disabled while isGeneratingPix is true, so a second request can't
                // be started from it during that time.
                Button(
                    onClick = { profileViewModel.generatePixCheckout(profileState.value.effectiveVipPrice) },
                    enabled = !profileState.value.isGeneratingPix,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .tvDpadFocusable(
                            shape = RoundedCornerShape(14.dp),
                            focusRequester = paywallPrimaryFocusRequester
                        ),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B00))
                ) {
                    // Receives the same pt-BR formatted price as the banner, so both show the same
                    // figure.
                    PayButtonLabel(formattedPaywallPrice = vipPriceText, profileState = profileState)
                }
            } else {
                // QR Code Interativo
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The QR image address is rebuilt only when pixCode changes. Uri.encode
                    // escapes the code, so its characters can't break the query string of the
                    // public QR-generation service.
                    val qrUrl = remember(profileState.value.pixCode) {
                        "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=${Uri.encode(profileState.value.pixCode)}"
                    }
                    AsyncImage(
                        model = qrUrl,
                        contentDescription = "QR Code PIX SyncPay",
                        modifier = Modifier.size(140.dp)
                    )
                }

                // Copia e Cola
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF0B0D14))
                        .border(1.dp, Color(0xFF232738), RoundedCornerShape(12.dp))
                        .padding(10.dp)
                ) {
                    // The display is cut to three lines with an ellipsis, but the copy button
                    // reads the full pixCode from the state, so the truncation never affects what
                    // gets copied.
                    Text(
                        text = profileState.value.pixCode,
                        color = Color(0xFFE5E7EB),
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }

                // The click writes the full pixCode to the system clipboard, sets copiedPix to
                // true, which turns the button green, and launches copiedPixResetEffect in the
                // caller's coroutine scope. The same focus requester as the pay button is safe to
                // use here because the two buttons are in exclusive branches and are never
                // composed together.
                Button(
                    onClick = {
                        val cb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cb.setPrimaryClip(ClipData.newPlainText("Chave PIX DalroTix", profileState.value.pixCode))
                        copiedPix.value = true
                        coroutineScope.launch { copiedPixResetEffect(copiedPix) }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .tvDpadFocusable(
                            shape = RoundedCornerShape(14.dp),
                            focusRequester = paywallPrimaryFocusRequester
                        ),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (copiedPix.value) Color(0xFF10B981) else Color(0xFFFF6B00)
                    )
                ) {
                    // CopyPixButtonContent is built with copiedPix and invoked with the button's
                    // row scope, so it renders inside the button's own row.
                    CopyPixButtonContent(copiedPix)(this)
                }

                // Confirmar Pagamento / Sincronizar
                OutlinedButton(
                    onClick = { profileViewModel.confirmPixPaymentAndAdd30Days(context) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .tvDpadFocusable(shape = RoundedCornerShape(14.dp)),
                    enabled = !profileState.value.isConfirmingPix,
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = Color(0xFF10B981).copy(alpha = 0.14f),
                        contentColor = Color(0xFF6EE7B7)
                    ),
                    border = BorderStroke(1.dp, Color(0xFF10B981))
                ) {
                    ConfirmPixButtonLabel(profileState = profileState)
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Closes the paywall modal and switches the navigation to the profile tab in one
                // click. The button beside it only closes the modal and leaves the current tab
                // unchanged.
                TextButton(
                    onClick = {
                        showExpiredPaywallModal.value = false
                        currentTab.value = AppNavTab.PROFILE
                    },
                    modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(10.dp))
                ) {
                    BackToProfileLabel()
                }

                TextButton(
                    onClick = { showExpiredPaywallModal.value = false },
                    modifier = Modifier.tvDpadFocusable(shape = RoundedCornerShape(10.dp))
                ) {
                    DismissPaywallLabel()
                }
            }
        }
    }
}
